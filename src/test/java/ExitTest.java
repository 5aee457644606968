/*
 * Runs the Exit command after setting score to 7 and requesting a save, then checks that the
 * loader instance is cleared, byte 7 of the stored record holds 7 and the MIDlet is marked
 * destroyed.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

// in a JVM of its own (see the pom): the exit takes the MIDlet away
public class ExitTest {

    @Test
    public void exitCommandStoresSettingsAndDestroysTheMidlet() throws Exception {
        MidletTest.startMidlet();
        GameScreen game = MainMidlet.mainGame;
        GameScreen.score = 7;
        ResourceLoader.saveRequested = true;
        game.commandAction(game.exitCommand, game);
        assertNull(ResourceLoader.instance);
        assertEquals(7, RecordStore.openRecordStore(GameScreen.recordStoreName, false).getRecord(1)[7]);
        // The destroyed flag is read by reflection with access checks turned off.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(MainMidlet.instance));
    }
}
