/*
 * Paints the game canvas one solid colour and keeps the game's settings in static fields shared
 * with the loader and tests. showAndStart loads stored settings and starts sound before making the
 * canvas current; the Exit command releases sound, stores settings and ends the MIDlet. Two
 * helpers pack a value into two big-endian bytes and back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements FrameTimer, CommandListener
{
  static final int saveDataSize = 12;
  
  static final String recordStoreName = "settings";
  
  static final byte mapPixelHeight = 16;
  
  static int tileMode;
  
  static int swimTiming;
  
  static int score;
  
  static int soundCount;
  
  static byte useFlip;
  
  static byte isPaused2;
  
  static boolean isPaused1;
  
  static boolean busy;
  
  Font font = Font.getDefaultFont();
  
  final Command exitCommand = new Command("Exit", Command.EXIT, 1);

  GameScreen()
  {
    addCommand(exitCommand);
    setCommandListener(this);
  }
  
  static final void resetTiming()
  {
    swimTiming = tileMode;
  }
  
  /**
   * Keeps only the low 16 bits, high byte first: 40000 gives 0x9C, 0x40.
   */
  static final byte[] toShortBytes(int i)
  {
    return new byte[] { (byte)(i >> 8), (byte)i };
  }
  
  /**
   * Masking stops sign extension, so 0x9C, 0x40 rejoin as 40000, not a negative number.
   */
  static final int combineBytes(byte hi, byte lo)
  {
    return (hi & 0xff) << 8 | lo & 0xff;
  }
  
  final void showAndStart()
  {
    ResourceLoader.loadSaveData();
    SoundManager.init(this);
    Display.getDisplay(MainMidlet.instance).setCurrent(this);
  }
  
  public final int charWidth(char c)
  {
    return font.charWidth(c);
  }
  
  protected final void paint(Graphics g)
  {
    g.setFont(font);
    g.setColor(0x0080C0);
    g.fillRect(0, 0, getWidth(), getHeight());
  }
  
  public final void commandAction(Command c, Displayable d)
  {
    SoundManager.releaseAll();
    ResourceLoader.storeSaveData();
    MainMidlet.exitApp();
  }
}
