/**
 * Gives one character's pixel width; GameScreen answers from its font.
 */
public interface FrameTimer
{
  int charWidth(char c);
}
