/*
 * Checks sprite loading, the sprite cache and `Painter`'s drawing on the emulated device. One test
 * loads art with different arguments and follows which objects the cache hands back around calls
 * to `clearAll`. The other draws through `Painter` onto the black 176x220 image made by
 * `screen()`, which also gives its `Graphics` to `Painter`. It then reads the pixels back with
 * `rgb`, `pixels` and `litOnlyIn`. Each drawing check starts from a fresh screen so that earlier
 * marks cannot satisfy it.
 */
package dormerix.gfx;

import static org.junit.Assert.*;

import dormerix.TestDevice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpritePainterTest {
    @BeforeClass
    public static void device() {
        TestDevice.init();
    }

    @Test
    public void spritesLoadAndTheCacheKeepsThem() {
        Sprite plain = new Sprite();
        assertEquals(1, plain.load("/Touch_left.png", 0, 0, null));
        assertEquals(32, plain.width);
        assertEquals(24, plain.height);
        assertEquals(32, plain.image.getWidth());

        // no "_mm" files: each level falls back to the full image
        Sprite mip = new Sprite();
        // A three-entry array gives three frames; all three, and `image`, must be the same object
        // as the last frame.
        mip.load("/gameplay/tree.png", 0, 1, new int[3]);
        assertEquals(3, mip.frames.length);
        for (int i = 0; i < 3; i++) assertSame(mip.frames[2], mip.frames[i]);
        assertSame(mip.frames[2], mip.image);
        assertEquals(20, mip.image.getHeight());

        Sprite icons = new Sprite();
        // With 1 as the second argument the load still reports 1 and sets the width, but `image`
        // stays null.
        assertEquals(1, icons.load("/pause.png", 1, 0, null));
        assertEquals(16, icons.width);
        assertNull(icons.image);

        SpriteCache.clearAll();
        Sprite first = SpriteCache.loadSpriteCached("/pause.png");
        assertNotNull(first.image);
        // Once a path is cached, `loadSprite` returns the cached object whatever its other
        // arguments are.
        assertSame(first, SpriteCache.loadSprite("/pause.png", 0, 0, null, null));
        assertNull(SpriteCache.loadSpriteCached("/nope.png"));
        assertNull(SpriteCache.getSprite("/nope.png"));
        SpriteCache.clearAll();
        // After `clearAll`, `getSprite` has to load a new object rather than return the old one.
        Sprite second = SpriteCache.getSprite("/pause.png");
        assertNotSame(first, second);
        SpriteCache.clearAll();
        // After another `clearAll`, loading with second argument 1 gives a sprite with no image,
        // as a direct `load` does.
        assertNull(SpriteCache.loadSprite("/pause.png", 1, 0, null, null).image);
        SpriteCache.clearAll();
    }

    static Image screen() {
        Image img = Image.createImage(176, 220);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        Painter.setGraphics(g);
        return img;
    }

    static int rgb(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off so that results compare as plain 0xRRGGBB.
        return p[0] & 0xFFFFFF;
    }

    static int[] pixels(Image img) {
        int[] px = new int[176 * 220];
        img.getRGB(px, 0, 176, 0, 0, 176, 220);
        return px;
    }

    /** Whether every lit pixel lies in [x0,x1) x [y0,y1), and some pixel is lit. */
    static boolean litOnlyIn(Image img, int x0, int y0, int x1, int y1) {
        boolean any = false;
        int[] px = pixels(img);
        for (int y = 0; y < 220; y++)
            for (int x = 0; x < 176; x++)
                if ((px[y * 176 + x] & 0xFFFFFF) != 0) {
                    // A lit pixel outside the box fails at once; `any` stays false on an all-black
                    // screen, so drawing nothing also fails.
                    if (x < x0 || x >= x1 || y < y0 || y >= y1) return false;
                    any = true;
                }
        return any;
    }

    @Test
    public void painterHonoursPositionsAnchorsRegionsAndScales() {
        Image img = screen();
        Painter.setColor(0xFFFFFF);
        Painter.drawString("WW", 60, 50, Graphics.TOP | Graphics.LEFT);
        // Text anchored TOP|LEFT at (60,50) may only light pixels to the right of and below that
        // point; BOTTOM|RIGHT below must stay left of and above it.
        assertTrue(litOnlyIn(img, 60, 50, 176, 220));
        img = screen();
        Painter.setColor(0xFFFFFF);
        Painter.drawString("WW", 60, 50, Graphics.BOTTOM | Graphics.RIGHT);
        assertTrue(litOnlyIn(img, 0, 0, 60, 50));

        img = screen();
        // The arguments are colour, x, y, width and height, so a 4x3 fill from (10,30) covers x
        // 10..13 and y 30..32 and leaves x 9 black.
        Painter.fillColorRect(0xFF0000, 10, 30, 4, 3);
        assertEquals(0, rgb(img, 9, 30));
        assertEquals(0xFF0000, rgb(img, 10, 30));
        assertEquals(0xFF0000, rgb(img, 13, 32));

        Image green = Image.createRGBImage(new int[] {0xFF00FF00, 0xFF00FF00, 0xFF00FF00, 0xFF00FF00}, 2, 2, false);
        // 0x28 is BOTTOM|RIGHT, so the 2x2 image ends at (100,100) and covers x and y 98..99.
        Painter.drawImage(green, 100, 100, 0x28);
        assertEquals(0x00FF00, rgb(img, 98, 98));
        assertEquals(0x00FF00, rgb(img, 99, 99));
        assertEquals(0, rgb(img, 100, 99));
        assertEquals(0, rgb(img, 99, 100));

        // row 0 white, row 1 red|green|blue: the region (1,1) 2x1 mirrored and anchored bottom-right
        // must look as the same drawRegion call does (the emulator itself places RIGHT/BOTTOM 1 px off)
        int w = 0xFFFFFFFF;
        Image src = Image.createRGBImage(new int[] {w, w, w, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF}, 3, 2, false);
        Sprite sprite = new Sprite();
        sprite.image = src;
        Image expected = screen();
        Graphics g = expected.getGraphics();
        // Transform 2 is `TRANS_MIRROR`; the check below confirms that the mirrored blue pixel
        // lands at (149,150).
        g.drawRegion(src, 1, 1, 2, 1, 2, 150, 150, 0x28);
        assertEquals(0x0000FF, rgb(expected, 149, 150));
        img = screen();
        Painter.drawImageRegion(src, 1, 1, 2, 1, 2, 150, 150, 0x28);
        assertArrayEquals(pixels(expected), pixels(img));
        img = screen();
        // The sprite wraps the same source image, so the sprite form must give the very same
        // pixels.
        Painter.drawSpriteRegion(sprite, 1, 1, 2, 1, 2, 150, 150, 0x28);
        assertArrayEquals(pixels(expected), pixels(img));

        Image bw = Image.createRGBImage(new int[] {0xFF000000, 0xFFFFFFFF}, 2, 1, true);
        // Scaling to the image's own size returns the same object.
        assertSame(bw, Painter.scaleImage(bw, 2, 1));
        Image wide = Painter.scaleImage(bw, 4, 1);
        assertEquals(4, wide.getWidth());
        assertEquals(0, rgb(wide, 0, 0));
        // Doubling 2 px to 4 blends the second pixel halfway from black to white: 0x7F in each
        // channel. The last two pixels stay white.
        assertEquals(0x7F7F7F, rgb(wide, 1, 0));
        assertEquals(0xFFFFFF, rgb(wide, 2, 0));
        assertEquals(0xFFFFFF, rgb(wide, 3, 0));
    }
}
