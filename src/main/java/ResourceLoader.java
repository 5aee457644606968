/*
 * Loads resources from the JAR and keeps the game's persistent settings. Images and text are read
 * as bytes through the shared instance made by createInstance, and names are normalised by
 * getResourceName. Some files are descrambled with an incrementing XOR key. Text can then be cut
 * into display lines (splitByCR) or into '='-separated rows (splitFileParts). loadSaveData fills
 * the static saveData buffer once from a one-record RecordStore and unpacks it into GameScreen
 * fields, and storeSaveData packs those fields back and writes them only when saveRequested is
 * set.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceLoader
{
  /**
   * Declared before saveData, so the buffer is sized with this value at class initialisation.
   * packData writes indices 0 to 11, so the value must be at least 12.
   */
  static int bufferSize = GameScreen.saveDataSize;
  
  static byte[] saveData = new byte[bufferSize];
  
  static int pagePointer = 0;
  
  private static String rmsName = GameScreen.recordStoreName;
  
  static int chk_crc = 1;
  
  /**
   * loadImage dereferences this field, so images load only between createInstance and
   * releaseInstance.
   */
  public static ResourceLoader instance;
  
  static boolean settingEnabled = true;
  
  static boolean firstRun = true;
  
  /**
   * Tries three decodings of the same bytes in turn: plain image data, then the whole buffer XORed
   * from start key 100, then a key taken from byte 2 minus 3, with the first 3 bytes left out of
   * the image.
   */
  static final Image loadImage(String s)
  {
    byte[] abyte0 = instance.getFileData(s, -1);
    try {
        return Image.createImage(abyte0, 0, abyte0.length);
    } catch (Exception e) {
        // not a plain image: try the scrambled encodings
        try {
            return Image.createImage(unscramble(abyte0, 100), 0, abyte0.length);
        } catch (Exception ex) {
            // The attempt above XORed the buffer in place, so repeating it with the same start key
            // restores the original bytes before the keyed decoding is tried.
            unscramble(abyte0, 100);
            return Image.createImage(unscrambleWithKey(abyte0, abyte0[2] - 3), 3, abyte0.length - 3);                
        }
    }
  }
  
  static boolean success = true;
  
  static int sfxLevel = 0;
  
  static int dVolume = 1;
  
  /**
   * Makes loadSaveData read the record store only on its first call; later calls unpack whatever
   * is already in saveData.
   */
  static boolean saveDataUnread = true;
  
  static boolean saveRequested = false;
  
  /**
   * Default values used when no single saved record can be read; loadRecordStore packs and stores
   * them right after.
   */
  private static final void resetSaveData()
  {
    chk_crc = 1;
    success = true;	
    settingEnabled = true;
    GameScreen.tileMode = 1;
    GameScreen.resetTiming();
    dVolume = 1;
    GameScreen.useFlip = GameScreen.mapPixelHeight;
    GameScreen.score = 0;
    GameScreen.isPaused2 = 1;
    pagePointer = 0;
    sfxLevel = 0;
    GameScreen.isPaused1 = false;
  }
  
  /**
   * XORs each byte in place with a key that starts at i and increments per byte, wrapping as a
   * byte. With i = 5, the first three bytes are XORed with 5, 6 and 7.
   */
  private static final byte[] unscrambleWithKey(byte[] abyte0, int i)
  {
    int j = abyte0.length;
    byte byte0 = (byte)i;
    for (int k = 0; k < j; k++)
    {
      abyte0[k] ^= byte0;
      byte0++;
    }
    return abyte0;
  }
  
  private static byte[] unscramble(byte[] abyte0, int i)
  {
    int j = abyte0.length;
    for (int k = 0; k < j; k++)
    {
      abyte0[k] ^= i;
      // the key wraps around after 255
      if (++i > 255) i = 0;
    }
    return abyte0;
  }
  
  /**
   * Always repacks the current fields into saveData, so a later loadSaveData sees them. It writes
   * to the record store only when saveRequested is set, then clears the request.
   */
  static final void storeSaveData()
  {
    saveData = packData(saveData);
    if (saveRequested) saveRecordStore(rmsName, saveData);
    saveRequested = false;
  }
  
  /**
   * Counts bytes by reading one at a time until read returns -1. i starts at -1, so that final
   * read is not counted: a 3-byte file gives 3. Returns -1 when the resource is missing or reading
   * fails.
   */
  protected final int getFileSize(String s)
  {
    String s1 = getResourceName(s);
    int j = 0;
    int i = -1;
    try
    {
      InputStream inputstream;
      if ((inputstream = getClass().getResourceAsStream(s1)) == null) return -1; 
      while (j != -1)
      {
        j = inputstream.read();
        i++;
      }
      inputstream.close();
      return i;
    }
    catch (Exception exception) { i = -1; }
    return i;
  }
  
  /**
   * Wraps s into lines at most i pixels wide using gm.charWidth, breaking after the last space, or
   * hard when a line has no space. Width wrapping needs flag, while line breaks always end a line.
   * A CR LF pair counts as one break, so ab CR LF cd gives ab and cd, but two LF in a row give an
   * empty line between them.
   */
  static String[] splitByCR(String s, FrameTimer gm, int i, boolean flag)
  {
    int j = 0;
    int i1 = 0;
    int k1 = 0;
    int l1 = 0;
    int j2 = 1;
    int k2 = 0;
    int l2 = 0;
    String[] as = new String[s.length() + 1];
    int inputLen = s.length();
    for (int i3 = 0; i3 < inputLen + 1; i3++)
    {
        char c;
        // A virtual newline one past the end makes sure the last line is always emitted.
        if (i3 >= inputLen) {
            c = '\n';
        } else {
            c = s.charAt(i3);
        }
        int j3 = gm.charWidth(c);
        if (c != '\n' && c != '\r')
        {
          k1 += j3;
          l2 += j3;
        }
        switch (c)
        {
        default:
          break;
  
        case ' ':
          j2 = i3 + 1;
          l2 = 0;
          break;
  
        case '\n':
        case '\r':
          j2 = i3;
          k1 = i + 1;
          l2 = 0;
          if (i3 < inputLen)
          {
            if (++i3 < inputLen) {
              char c2 = s.charAt(i3);
              if ((c2 == '\n' || c2 == '\r') && c2 != c)
              {
                i3++;
              }
            }
            l1 = i3;
            i3--;
          }
          else
          {
            l1 = inputLen;
          }
          c = '\n';
          break;
        }
  
        if ((k1 > i && flag) || c == '\n')
        {
          // No space since the line started, so the line is cut after the i1 characters already
          // taken.
          if (j2 == k2 && i1 > 0)
            j2 = k2 + i1;
          if (j2 > k2)
            as[j] = s.substring(k2, j2);
          else
            as[j] = "";
          k2 = j2;
          if (j2 < l1)
            k2 = l1;
          j2 = k2;
          k1 = l2;
          l2 = 0;
          i1 = 0;
          j++;
        }
        else
        {
          i1++;
        }
    }
        
    String as1[] = new String[j];
    System.arraycopy(as, 0, as1, 0, j);
    return as1;
  }
  
  /**
   * Reads the layout packData writes: byte 0 chk_crc, 1 success, 2 settingEnabled, 3 tileMode, 4
   * dVolume, 5 useFlip, 6 and 7 score, 8 pagePointer, 9 sfxLevel, 10 isPaused1, 11 isPaused2.
   * tileMode is clamped to 1..3 and useFlip to 0..mapPixelHeight.
   */
  private static final byte[] unpackData(byte[] data){
    chk_crc = data[0];  
    success = data[1] > 0;
    settingEnabled = data[2] > 0;
    GameScreen.tileMode = data[3];
    if (GameScreen.tileMode < 1) GameScreen.tileMode = 1;
    if (GameScreen.tileMode > 3) GameScreen.tileMode = 3;
    
    GameScreen.swimTiming = GameScreen.tileMode;
    dVolume = data[4];
    GameScreen.useFlip = data[5];
    if (GameScreen.useFlip < 0) GameScreen.useFlip = 0;
    if (GameScreen.useFlip > GameScreen.mapPixelHeight) GameScreen.useFlip = GameScreen.mapPixelHeight;
    GameScreen.score = GameScreen.combineBytes(data[6], data[7]);
    pagePointer = data[8];
    sfxLevel = data[9];
    GameScreen.isPaused1 = data[10] > 0;
    GameScreen.isPaused2 = data[11];
    
    return data;
  }
  
  public static final void releaseInstance()
  {
    instance = null;
  }
  
  public static final void createInstance()
  {
    instance = new ResourceLoader();
  }
  
  protected final byte[] getFileData(String s, int i)
  {
    if (i < 0) 
        i = getFileSize(s);
    s = getResourceName(s);
    if (i <= 0) return null;
    try {
        // Nokia devices read the resource in chunks
        Class.forName("com.nokia.mid.ui.FullCanvas");
        return getFile(s, i);
    }catch (Exception ex) {
        byte abyte0[] = new byte[i];
        try{
            InputStream inputstream;
            (inputstream = getClass().getResourceAsStream(s)).read(abyte0);
            inputstream.close();
        }
        catch (Exception exception) {}
        return abyte0;
    }
  }
  
  /**
   * Reads size bytes and XORs them with a key that starts at key and increments per byte as a
   * byte, the same scheme as unscrambleWithKey.
   */
  protected final byte[] getFileDataWithScrambling(String s, int size,int key)
  {
    byte abyte0[] = getFileData(s,size);
    byte b = (byte)key;
    for (int i = 0; i < size; i++) {
            abyte0[i] ^= b;
            b++;
    }
    return abyte0;
  }
  
  /**
   * Loops because one read may return fewer bytes than asked, stopping when the buffer is full or
   * the stream ends. A missing resource yields a zero-filled buffer of length i rather than null.
   */
  private final byte[] getFile(String s, int i)
  {
    byte abyte0[] = new byte[i];
    try
    {
      InputStream inputstream;
      if ((inputstream = getClass().getResourceAsStream(s)) == null) return abyte0;
      DataInputStream datainputstream = new DataInputStream(inputstream);
      int j = 0;
      int k;
      do
      {
        k = datainputstream.read(abyte0, j, abyte0.length - j);
        j += k;
      }
      while (k != -1 && j < abyte0.length);
      datainputstream.close();
      return abyte0;
    }
    catch (Exception exception) { }
    return abyte0;
  }
  
  /**
   * Score is split into bytes 6 and 7 by GameScreen.toShortBytes. Byte 4 is written only when
   * dVolume is positive; otherwise it keeps its previous content.
   */
  private static final byte[] packData(byte[] data)
  {
	  data[0] = (byte)chk_crc;
	  data[1] = 0;
	  if (success) data[1] = 1;
	  data[2] = 0;
	  if (settingEnabled) data[2] = 1;
	  data[3] = (byte)(GameScreen.tileMode);
	  if (dVolume > 0) data[4] = (byte)(dVolume);
	  data[5] = GameScreen.useFlip;
	  byte abyte0[] = GameScreen.toShortBytes(GameScreen.score);
	  data[6] = abyte0[0];
	  data[7] = abyte0[1];
	  data[8] = (byte)pagePointer;
	  data[9] = (byte)sfxLevel;
	  data[10] = 0; if (GameScreen.isPaused1) data[10] = 1;
	  data[11] = GameScreen.isPaused2;
	  return data;
  }

  public ResourceLoader(){
      //nothing
  }      

  /**
   * Turns a text resource into rows split at line breaks and columns split at '=', so a=b,
   * newline, c gives {{a, b}, {c}}. A CR LF pair ends one row, a blank line gives a row holding
   * one empty string, and a trailing line break adds no row.
   */
  public final String[][] splitFileParts(String s)
  {
    String s1;
    int j = (s1 = load(s)).length();
    String as[][] = new String[j + 1][];
    as[0] = new String[j];

    int i = 0;    
    int l = 0;
    int i1 = 0;    
    int i2 = 0;

    // rows end at line breaks, columns are separated by '='
    while (i2 < j)
    {
      char c;
      if ((c = s1.charAt(i2)) == '=' || c == '\r'
              || c == '\n')
      {
        as[i][i1] = s1.substring(l, i2);
        l = i2 + 1;
        i1++;
      }
      if (c == '\r' || c == '\n')
      {
        char j2;
        if (i2 + 1 < j && ((j2 = s1.charAt(i2 + 1)) == '\n' || j2 == '\r') && j2 != c)
        {
          i2++;
          l = i2 + 1;
        }
        i1 = 0;

        i++;
        as[i] = new String[j];
      }

        i2++;
    }
    
    if (i2 > l && l < j)
    {
      as[i][i1] = s1.substring(l, j);
      i++;
    }
      
    String as2[][] = new String[i][];
    for (int k2 = 0; k2 < i; k2++)
    {
      int l1;
      for (l1 = 0; l1 < j && as[k2][l1] != null; l1++) { }
      as2[k2] = new String[l1];
      System.arraycopy(as[k2], 0, as2[k2], 0, l1);
    }

    return as2;
  }

  static final void loadSaveData()
  {
    if (saveDataUnread) saveData = loadRecordStore(rmsName, saveData);
    saveDataUnread = false;
    saveData = unpackData(saveData);    
  }
  
  /**
   * Reads record 1 only when the store holds exactly one record. With none, several, or any
   * exception, defaults are packed into the buffer and written back, so the next load finds one
   * record.
   */
  private static final byte[] loadRecordStore(String s, byte abyte0[])
  {
    int i = 0;
    try
    {
      RecordStore recordstore;
      if ((recordstore = RecordStore.openRecordStore(s, true)).getNumRecords() == 1)
      {
        recordstore.getRecord(1, abyte0, 0);
        i = 1;
      }
      recordstore.closeRecordStore();
    }
    catch (Exception exception) { }
    if (i == 0)
    {
      resetSaveData();
      abyte0 = packData(abyte0);
      saveRecordStore(s, abyte0);
    }
    return abyte0;
  }
  
  /**
   * Keeps the store to one record. When a record already exists, the store is deleted and
   * recreated, because addRecord would otherwise add a second record, and loadRecordStore only
   * reads a store holding exactly one.
   */
  private static final void saveRecordStore(String s, byte abyte0[])
  {
    try
    {
      RecordStore recordstore;
      if ((recordstore = RecordStore.openRecordStore(s, true)).getNumRecords() == 1)
       {
        recordstore.closeRecordStore();
        if (RecordStore.listRecordStores() != null) RecordStore.deleteRecordStore(s);
        recordstore = RecordStore.openRecordStore(s, true);
      }
      recordstore.addRecord(abyte0, 0, abyte0.length);
      recordstore.closeRecordStore();
    }
    catch (Exception exception) { }
  }
  
  /**
   * Reads a text resource as one char per byte. Data starting with a fixed two-byte marker is
   * first descrambled from key 100. When the first byte has a fixed value, the first 2 bytes are
   * skipped. The text stops at the first zero byte or at the end of the file.
   */
  public final String loadReplacing(String s, char c)
  {
    int i = getFileSize(s);
    String s1 = "";
    byte abyte0[];   
    if ((abyte0 = getFileData(s, i))[0] == 59 && abyte0[1] == 67){               
        abyte0 = unscramble(abyte0, 100);
    }           
    int j = 0;       
    if (abyte0[0] == 95){
        j = 2;
    }        
    int k = j;
    int i2 = abyte0.length - j;
    int end = i2 + j;
    // text ends at the first zero byte
    for (int l = j; l < end; l++) {
        if (abyte0[l] == 0)
        {
          i2 = l - j;
          i = l;
          break;
        }
    }                
    char ac[] = new char[i2];
    for (int l = 0; l < i2; l++) {      
        int i1;
        if ((i1 = abyte0[l + j]) < 0) i1 += 256;
        ac[l] = (char)i1;
    }
    
    // Replacement pass: c and bytes below 10 become spaces, bytes 192 to 255 move up by 848 (192
    // becomes char 1040), and A to Z are lowercased, so Hi becomes hi.
    for (; k < i; k++) 
    {   
        int i1;
        if ((i1 = abyte0[k]) < 0) i1 = 256 + i1;
        if (i1 == 0) break;        
        if (i1 == c) ac[k - j] = ' ';
        if (i1 < 10) ac[k - j] = ' ';
        // single-byte Cyrillic to Unicode
        if (i1 >= 192 && i1 <= 255)
        {
          i1 += 848;
          ac[k - j] = (char)i1;
        }
        if (i1 >= 'A' && i1 <= 'Z') ac[k - j] = (char)(i1 + 32);
    }     
    try{
        s1 = new String(ac);
    }catch (Exception exception) {}
    return s1;
  }
  
  public final String load(String s)
  {
    return loadReplacing(s, ' ');
  }

  /**
   * Adds a leading slash, and appends .png unless the fourth character from the end is a dot:
   * title becomes /title.png, and a.txt becomes /a.txt.
   */
  static final String getResourceName(String name) {
     try {
        if (name.length() > 0) {
           if (name.charAt(0) != '/') {
              name = "/" + name;
           }
        } else {
           name = "/" + name;
        }
        if (name.length() > 3) {
           if (name.charAt(name.length() - 4) != '.') {
              name = name + ".png";
           }
        } else {
           name = name + ".png";
        }
     } catch (Exception e) {
     }
     return name;
  }
  
}
