// Stand-in for the Vserv ad SDK's VservManager: it shows no ads, it only hands
// over to the app at start and ends the MIDlet at exit, as the SDK does after its ad.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        ((MainMidlet) midlet).constructorMainApp();
        ((MainMidlet) midlet).startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
