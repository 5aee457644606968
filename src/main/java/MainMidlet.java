/*
 * Drives the MIDlet lifecycle. The first startApp call builds a configuration Hashtable with
 * showAt, appId and viewMandatory, and hands it to a VservManager through showAtStart. Each later
 * startApp call goes to startMainApp, which shows and starts the GameScreen. constructorMainApp
 * must run before startMainApp or exitApp, because it sets the static instance, the ResourceLoader
 * instance and mainGame.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

    static MainMidlet instance;
    static GameScreen mainGame;
    static Hashtable configHashTable;
    /**
     * Set by the first startApp call and never cleared here, so a later startApp, such as the one
     * after pauseApp, skips the start sequence and resumes the game instead.
     */
    static boolean isStartInstanceRunning;

    public final void destroyApp(boolean unconditional) {
        configHashTable = new Hashtable();
        configHashTable.put("showAt", "both");
        configHashTable.put("appId", "YOUR_APP_ID");
        configHashTable.put("viewMandatory", "true");
        VservManager vservManager = new VservManager(this,configHashTable);
        vservManager.showAtEnd();           
    }

	public final void pauseApp() {
        notifyPaused();
    }

    public static void exitApp() {
        ResourceLoader.releaseInstance();
        instance.destroyApp(true);
        configHashTable = new Hashtable();
        configHashTable.put("showAt", "both");
        configHashTable.put("appId", "YOUR_APP_ID");
        configHashTable.put("viewMandatory", "true");
        VservManager vservManager = new VservManager(instance, configHashTable);
        vservManager.showAtEnd();       
    }

    public final void startMainApp() {
        GameScreen.busy = true;
        mainGame.showAndStart();
    }

    public void constructorMainApp() {
        instance = this;
        ResourceLoader.createInstance();
        mainGame = new GameScreen();
    }

    protected void startApp(){
     if(!isStartInstanceRunning){
      isStartInstanceRunning = true;
      configHashTable = new Hashtable();
        configHashTable.put("showAt", "both");
        configHashTable.put("appId", "YOUR_APP_ID");
            configHashTable.put("viewMandatory", "true");
        VservManager vservManager = new VservManager(this, configHashTable);
        vservManager.showAtStart();
    }else{
       startMainApp();
    }
    }
    
   
}
