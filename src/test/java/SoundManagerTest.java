/*
 * Tests that playing a track loads a player for every sound, that releaseAll stops the sound
 * thread and drops the players, and that vibration clicks are rate-limited.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundManagerTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        MidletTest.startMidlet();
    }

    @Test
    public void playLoadsTheTracksAndReleaseAllStopsThem() throws Exception {
        SoundManager.play(2);
        // Playing is not immediate, so this polls for up to about two seconds.
        for (int i = 0; i < 100 && SoundManager.currentTrack != 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, SoundManager.currentTrack);
        assertEquals(GameScreen.soundCount + 1, SoundManager.players.length);
        for (int i = 0; i < SoundManager.players.length; i++) {
            assertNotNull("track " + i, SoundManager.players[i]);
        }
        Thread thread = SoundManager.thread;
        SoundManager.releaseAll();
        thread.join(1000);
        assertFalse(thread.isAlive());
        assertNull(SoundManager.players);
    }

    @Test
    public void vibrateClickIgnoresASecondClickInsideItsWindow() {
        long before = System.currentTimeMillis();
        SoundManager.vibrateClick();
        long next = SoundManager.nextVibrateTime;
        // A click pushes the next allowed time at least 110 ms ahead; a second click before then
        // changes nothing.
        assertTrue(next >= before + 110);
        SoundManager.vibrateClick();
        assertEquals(next, SoundManager.nextVibrateTime);
    }
}
