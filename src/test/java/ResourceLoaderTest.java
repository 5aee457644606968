/*
 * Tests ResourceLoader on fixture files: image lookup by three name forms, the size and bytes of a
 * scrambled file, text unscrambling, table splitting by CRLF or LF, and word wrapping by pixel
 * width.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceLoaderTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        MidletTest.startMidlet();
    }

    @Test
    public void imagesLoadPlainScrambledAndKeyed() {
        // A bare name, a name with .png and one with a leading slash must each load a 3 by 2
        // image.
        for (String name : new String[] {"plain", "scrambled.png", "/keyed.png"}) {
            Image image = ResourceLoader.loadImage(name);
            assertEquals(name, 3, image.getWidth());
            assertEquals(name, 2, image.getHeight());
        }
        ResourceLoader loader = ResourceLoader.instance;
        int size = loader.getFileSize("scrambled.png");
        assertEquals(73, size);
        // Unscrambling the 73-byte file must give exactly plain.png's bytes.
        assertArrayEquals(loader.getFileData("plain.png", -1),
                loader.getFileDataWithScrambling("scrambled.png", size, 100));
        assertEquals(-1, loader.getFileSize("missing.png"));
    }

    private static String rows(String name) {
        return Arrays.deepToString(ResourceLoader.instance.splitFileParts(name));
    }

    @Test
    public void textIsUnscrambledAndTablesAreSplit() {
        assertEquals("hi \u041c\u0438\u0440 x y", ResourceLoader.instance.loadReplacing("scrambled.txt", '|'));
        assertEquals("[[a, b], [c, d]]", rows("crlf.txt"));
        assertEquals("[[a, b], [c, d]]", rows("lf.txt"));
    }

    @Test
    public void wordWrapBreaksAtSpacesAndLineBreaks() {
        GameScreen game = MainMidlet.mainGame;
        String text = "one two three\nfour";
        // width is the pixel width of the first 8 characters, "one two ", so wrapping breaks
        // exactly after them; with wrapping off only the line break splits.
        int width = 0;
        for (int i = 0; i < 8; i++) {
            width += game.charWidth(text.charAt(i));
        }
        assertArrayEquals(new String[] {"one two ", "three", "four"},
                ResourceLoader.splitByCR(text, game, width, true));
        assertArrayEquals(new String[] {"one two three", "four"},
                ResourceLoader.splitByCR(text, game, width, false));
        // Empty text still gives one empty line, and a lone line break gives two.
        assertArrayEquals(new String[] {""}, ResourceLoader.splitByCR("", game, width, true));
        assertArrayEquals(new String[] {"", ""}, ResourceLoader.splitByCR("\n", game, width, true));
    }
}
