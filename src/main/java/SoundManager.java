/*
 * Plays audio tracks through MIDP Players kept in a static array indexed by track number, and
 * rate-limits vibration. The first play call loads every player and, when threaded is true, starts
 * a minimum-priority thread on run. play then only posts the track in requestedTrack, and the loop
 * hands it to playTrack, where switchTo stops the current player, prepares the new one and starts
 * it. init must run before the first play, because the thread is built on the instance it creates.
 * releaseAll ends the loop and closes every player, while stopAll only stops them.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager implements Runnable
{
  static GameScreen game;
  
  static boolean running = true;
  
  /**
   * One slot per track plus one extra at index soundCount, which ensurePlayer loads from /mm.mid.
   */
  static Player[] players;
  
  /**
   * Request mailbox: play writes it while holding the class lock, and run takes and clears it
   * under the same lock, so each request is played once.
   */
  static int requestedTrack;
  
  /**
   * Track queued to follow the current one. run switches to it, without starting it, once the
   * current player has stopped.
   */
  static int nextTrack = -1;
  
  static SoundManager instance;
  
  static int currentTrack = -1;
  
  static Thread thread;
  
  static boolean releaseQueued = false;

  private SoundManager(GameScreen gameScreen) {
    game = gameScreen;
    if (fixedSoundCount) {
      GameScreen.soundCount = 6;
    }
  }
  
  /**
   * When true, switchTo returns early if the requested track is already playing, so repeated
   * requests do not restart it.
   */
  static boolean keepPlaying = false;
  
  /**
   * When true, players are only realized on load and are prefetched right before start, and the
   * previous track is deallocated on a switch.
   */
  static boolean lazyPrefetch = true;
  
  private static void loadPlayer(String s, int i)
  {
    players[i] = null;    
    InputStream inputStream = null;        
    try {
        inputStream = game.getClass().getResourceAsStream(s);
    }catch(Exception ex) {
        
    }
    try {
        // fall back to an AMR version of a missing MIDI file
        if(inputStream == null && s.endsWith(".mid"))
        {
            s = s.substring(0, s.length() - 4);
            s = s + ".amr";
            inputStream = game.getClass().getResourceAsStream(s);
        }                   
    }catch(Exception e) {
    
    }            
    try
    {	 
     String sndType = "audio/midi";
        if(s.endsWith(".amr")){
            sndType = "audio/amr";
        }          
      players[i] = Manager.createPlayer(inputStream, sndType);
      players[i].realize();
      if (!lazyPrefetch)
      {
        players[i].prefetch();
      }
    }
    catch (Exception exception) { }
  }
  
  
  static boolean threaded = true;
  
  static boolean fixedSoundCount = true;
  
  /**
   * The path is built from the index: with the fixed count of 6, index 2 loads /2.mid and index 6
   * loads /mm.mid.
   */
  private static void ensurePlayer(int soundIndex)
  {
    
    if (fixedSoundCount) {
      GameScreen.soundCount = 6;
    }
    if (players == null) players = new Player[GameScreen.soundCount + 1];
    if (players[soundIndex] != null) return;
    String s = "/" + soundIndex + ".mid";
    if (soundIndex == GameScreen.soundCount) {
      s = "/mm.mid";
    }
    loadPlayer(s, soundIndex);
  }
  
  /**
   * Loads every player up front, then starts the loop thread only once.
   */
  private static void startThread()
  {
    if (players == null) {
      createPlayers();
    }
    if (threaded) {
      running = true;
      if (thread == null) {
        thread = new Thread(instance);
        thread.start();
      }
      if (thread.getPriority() != Thread.MIN_PRIORITY) thread.setPriority(Thread.MIN_PRIORITY);
    }
  }
  
  static long nextVibrateTime = 0L;
  
  private static void createPlayers()
  {
    if (players == null) players = new Player[GameScreen.soundCount + 1];
    for (int i = 0; i < players.length; i++)
      if (players[i] == null) ensurePlayer(i);
  }
  
  public final void run()
  {
    if (players == null) {
      createPlayers();
    }
    int i = -1;
    while (running)
    {
      if (nextTrack >= 0 && i >= 0 && i != nextTrack && !isCurrentPlaying()) {
        switchTo(nextTrack, false);
        currentTrack = i = nextTrack;
      }
                        
      // With releaseQueued set, a track that has finished and has nothing queued after it is
      // deallocated, and the loop forgets it.
      if ((lazyPrefetch) && (releaseQueued) && (nextTrack < 0) && (i >= 0) && (!isCurrentPlaying()))
      {
        deallocatePlayer(i);
        i = -1;
      }
                        
      try
      {
        // The two sleeps add up to about 20 ms per pass.
        Thread.sleep(3L);
      }
      catch (Exception exception)
      {
      }
                        
      int k;
      synchronized (SoundManager.class) { k = requestedTrack; requestedTrack = -1; }
      if (k >= 0)
      {
        playTrack(k);
        i = k;
      }
                        
      try
      {
        Thread.sleep(17L);
      }
      catch (Exception exception1)
      {
      }
    }
  }
  
  
  public static final synchronized void play(int i)
  {
    if (players == null) startThread();
    if (threaded)
    {
      requestedTrack = i;
      return;
    }
    playTrack(i);
  }
  
  private static void playTrack(int i)
  {
    if (players == null) startThread();
    switchTo(i, true);
  }
  
  private static void closePlayer(int i)
  {
    try
    {
      if (players[i].getState() == Player.STARTED)
      {
        players[i].stop();
      }
      players[i].close();
    }
    catch (Exception exception) { }
    players[i] = null;
  }
  
  /**
   * The 33 ms sleep is longer than the roughly 20 ms of sleeping in one loop pass, giving run time
   * to see running as false before the players are closed. Clearing thread lets startThread create
   * a new one.
   */
  public static void releaseAll()
  {
    requestedTrack = -1;
    nextTrack = -1;
    if (threaded)
    {
      running = false;
      try
      {
        Thread.sleep(33L);
      }
      catch (Exception exception) { }
      thread = null;
    }
    if (players != null)
    {
      try
      {
        for (int i = 0; i < players.length; i++)
          closePlayer(i);
      }
      catch (Exception exception) { }
    }
    players = null;
  }
  
  public static final void init(GameScreen gameScreen)
  {
    instance = new SoundManager(gameScreen);
    if (fixedSoundCount) {
      GameScreen.soundCount = 6;
    }
  }
  
  private static boolean isCurrentPlaying() {
    try {
      if ((currentTrack < 0) || (players[currentTrack] == null) || (players[currentTrack].getState() != Player.STARTED))
      {
        return false;
      }
    }
    catch (Exception exception)
    {
      return false;
    }
    return true;
  }
  
  private static void stopPlayer(int i)
  {
    if ((i >= 0) && (players[i] != null)) try
    {
      if (players[i].getState() == Player.STARTED)
      {
        players[i].stop();
      }
    }
    catch (Exception exception1) { }
  }
  
  
  /**
   * Climbs the Player states, rereading the state at each check, so an unrealized player ends up
   * prefetched in one call. A null slot is loaded first.
   */
  private static void prepare(int i)
  {
    try
    {
      if (players[i] == null)
        ensurePlayer(i);
      if (players[i] != null)
      {
        if (players[i].getState() == Player.CLOSED) {
          ensurePlayer(i);
        }
        if (players[i].getState() == Player.UNREALIZED) {
          players[i].realize();
        }
        if (players[i].getState() == Player.REALIZED) {
          players[i].prefetch();
        }
      }
    }
    catch (Exception exception) { }
  }
  
  private static void switchTo(int i, boolean start)
  {
    if ((keepPlaying) && (isCurrentPlaying()) && (i == currentTrack)) {
      return;
    }
    // Stopping first returns a started player to PREFETCHED, the only state deallocatePlayer acts
    // on.
    stopCurrent();
    if ((lazyPrefetch) && (i != currentTrack)) {
      deallocatePlayer(currentTrack);
    }
    prepare(i);
    try
    {
      if (start) players[i].start();
      // currentTrack changes only if start did not throw.
      currentTrack = i;
    }
    catch (Exception exception) { }
  }
  
  private static void stopCurrent() {
    if (currentTrack >= 0) {
      stopPlayer(currentTrack);
    }
  }
  
  private static void deallocatePlayer(int i)
  {
    try
    {
      if ((players[i] != null) && (players[i].getState() == Player.PREFETCHED)) {
        players[i].deallocate();
      }
    }
    catch (Exception exception) { }
  }
  
  public static void stopAll()
  {
    if (players != null)
    {
      try
      {
        for (int i = 0; i < players.length; i++)
          stopPlayer(i);
      }
      catch (Exception exception) { }
    }
  }
  
  public static void vibrateClick()
  {
    vibrate(110); 
  }
  
  /**
   * Each vibration blocks further ones for its own length plus 7 ms, so vibrateClick at 1000 ms
   * ignores calls until 1117 ms.
   */
  private static void vibrate(int time)
  {
    long curTime;
    if ((curTime = System.currentTimeMillis()) < nextVibrateTime)
    {
      return;
    }
    try
    {
      Display.getDisplay(MainMidlet.instance).vibrate(time);
    }
    catch (Exception exception) {
    }
    nextVibrateTime = curTime + time + 7L;
  }
}
