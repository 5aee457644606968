/*
 * Starts the MIDlet headless in MicroEmulator and tests it through its static state. The start
 * test checks default settings and the first stored record, the pause test checks that a restart
 * keeps the same screen and loader, and the settings test stores values, wipes them and reads them
 * back, clamped. Other test classes reuse startMidlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// the start test must see the record store as a new phone has it: the tests run in name order
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest {

    // starts MainMidlet in MicroEmulator, once per test JVM, and waits for its game screen
    @BeforeClass
    public static void startMidlet() throws Exception {
        // Static state outlives a test class, so a later caller finds the MIDlet running and only
        // waits.
        if (MainMidlet.instance == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "MainMidlet"});
        }
        // Polls every 50 ms for up to 100 rounds, about five seconds, until the game screen is
        // current.
        for (int i = 0; i < 100 && (MainMidlet.mainGame == null || currentScreen() != MainMidlet.mainGame); i++) {
            Thread.sleep(50);
        }
    }

    static Object currentScreen() {
        return Display.getDisplay(MainMidlet.instance).getCurrent();
    }

    @Test
    public void test1StartShowsGameScreenWithDefaultSettings() throws Exception {
        assertSame(MainMidlet.mainGame, currentScreen());
        // Fresh settings: tileMode and swimTiming 1, useFlip equal to mapPixelHeight, 16.
        assertEquals(1, GameScreen.tileMode);
        assertEquals(1, GameScreen.swimTiming);
        assertEquals(GameScreen.mapPixelHeight, GameScreen.useFlip);
        RecordStore store = RecordStore.openRecordStore(GameScreen.recordStoreName, false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(GameScreen.saveDataSize, record.length);
        // Byte 3 of the record carries tileMode and byte 5 carries useFlip.
        assertEquals(1, record[3]);
        assertEquals(GameScreen.mapPixelHeight, record[5]);
    }

    @Test
    public void test2PauseAndResumeShowTheSameGame() {
        GameScreen game = MainMidlet.mainGame;
        ResourceLoader loader = ResourceLoader.instance;
        MainMidlet.instance.pauseApp();
        MainMidlet.instance.startApp();
        assertSame(game, MainMidlet.mainGame);
        assertSame(loader, ResourceLoader.instance);
        assertSame(game, currentScreen());
    }

    private static void storeAndReload(int tileMode, int useFlip) {
        GameScreen.tileMode = tileMode;
        GameScreen.useFlip = (byte) useFlip;
        ResourceLoader.saveRequested = true;
        ResourceLoader.storeSaveData();
        // Zeroing the fields and buffer and marking the data unread makes loadSaveData read from
        // the store, so the checks see what was stored.
        GameScreen.tileMode = GameScreen.useFlip = 0;
        ResourceLoader.saveData = new byte[GameScreen.saveDataSize];
        ResourceLoader.saveDataUnread = true;
        ResourceLoader.loadSaveData();
    }

    @Test
    public void test3SettingsAreStoredAndReadBackClamped() {
        // 40000 is above the signed 16-bit range, yet must come back unchanged.
        GameScreen.score = 40000;
        GameScreen.isPaused1 = true;
        GameScreen.isPaused2 = 3;
        ResourceLoader.settingEnabled = false;
        ResourceLoader.pagePointer = 4;
        storeAndReload(2, 5);
        assertEquals(2, GameScreen.tileMode);
        assertEquals(2, GameScreen.swimTiming);
        assertEquals(5, GameScreen.useFlip);
        assertEquals(40000, GameScreen.score);
        assertTrue(GameScreen.isPaused1);
        assertEquals(3, GameScreen.isPaused2);
        assertFalse(ResourceLoader.settingEnabled);
        assertEquals(4, ResourceLoader.pagePointer);

        // Clamping: tileMode 9 becomes 3 and useFlip -1 becomes 0; then tileMode 0 becomes 1 and
        // useFlip 100 becomes 16.
        storeAndReload(9, -1);
        assertEquals(3, GameScreen.tileMode);
        assertEquals(0, GameScreen.useFlip);
        storeAndReload(0, 100);
        assertEquals(1, GameScreen.tileMode);
        assertEquals(GameScreen.mapPixelHeight, GameScreen.useFlip);
    }
}
