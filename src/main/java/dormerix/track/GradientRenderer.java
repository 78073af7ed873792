/*
 * Turns a captured image or a light-to-shadow color blend into per-index strips and draws one per
 * call, centered on a screen point. captureSource copies the source pixels only when quality is
 * below 2. build then makes one strip per width and drops the captured pixels. Each strip holds
 * either 1-pixel-high images of each source row or, at quality 2 and up, a single packed color.
 * captureSource must therefore come before build at low quality, and draw picks the image row or
 * the color by quality and rotation.
 */
package dormerix.track;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import dormerix.gfx.Painter;

public final class GradientRenderer {
    private int[] pixels;
    private int pixelWidth = 256;
    private int pixelHeight = 2;
    private SpriteStrip[] strips;
    public int lightR, lightG, lightB;
    public int shadowR, shadowG, shadowB;
    public int mode = -1;
    private int scale;
    public int phase;
    public int quality = 0;

    public final void build(int scaleFactor, long[] widths, int count) {
        this.scale = scaleFactor;
        strips = new SpriteStrip[count];
        for (int i = 0; i < count; i++) {
            // Widths are 20.12 values scaled by the factor: scale 2 and width 8192 give a 4-pixel
            // strip.
            int w = (int)(scaleFactor * widths[i]) / 4096;
            strips[i] = new SpriteStrip();
            if (quality < 2) {
                buildFlatStrip(strips[i], w);
            } else {
                buildSolidStrip(strips[i], w, i, count);
            }
        }
        pixels = null;
    }

    private void buildFlatStrip(SpriteStrip strip, int width) {
        int srcW = pixelWidth;
        int srcH = pixelHeight;
        int[] src = pixels;
        strip.width = width;
        int[] colrow = new int[strip.width];
        strip.images = new Image[srcH];
        // step is source pixels per strip pixel in 20.12: a 256-wide source into a 64-wide strip
        // gives 16384, so strip x picks source x times 4.
        long step = (srcW << 12) / strip.width;
        for (int y = 0; y < srcH; y++) {
            for (int x = 0; x < strip.width; x++) {
                int srcX = (int)(x * step) / 4096;
                if (srcX >= srcW) srcX = srcW - 1;
                int c = src[y * srcW + srcX];
                // Keeps only the RGB bytes, and the image is made without alpha processing.
                colrow[x] = (c >> 16 & 0xFF) << 16 | (c >> 8 & 0xFF) << 8 | c & 0xFF;
            }
            strip.images[y] = Image.createRGBImage(colrow, strip.width, 1, false);
        }
    }

    private void buildSolidStrip(SpriteStrip strip, int width, int index, int count) {
        strip.width = width;
        long t = 4096L * index / count;
        // t is index/count squared: index 1 of 2 gives 2048, then 1024, which is a quarter of the
        // light color and three quarters of the shadow color, both first cut to 90%.
        t = t * t / 4096L;
        // Colors come from RaceEngine.world.gradient, not from this object's own light and shadow
        // fields.
        int lr = RaceEngine.world.gradient.lightR * 90 / 100;
        int lg = RaceEngine.world.gradient.lightG * 90 / 100;
        int lb = RaceEngine.world.gradient.lightB * 90 / 100;
        int sr = RaceEngine.world.gradient.shadowR * 90 / 100;
        int sg = RaceEngine.world.gradient.shadowG * 90 / 100;
        int sb = RaceEngine.world.gradient.shadowB * 90 / 100;
        int rr = (int)((t * lr + (4096 - t) * sr) / 4096);
        int rg = (int)((t * lg + (4096 - t) * sg) / 4096);
        int rb = (int)((t * lb + (4096 - t) * sb) / 4096);
        strip.color = rr << 16 | rg << 8 | rb;
    }

    public final void captureSource(Image scrBuff) {
        if (quality < 2) {
            int w = scrBuff.getWidth();
            int h = scrBuff.getHeight();
            pixels = new int[w * h];
            scrBuff.getRGB(pixels, 0, w, 0, 0, w, h);
            pixelWidth = w;
            pixelHeight = h;
        }
    }

    private static void drawImage(Image img, int x, int y) {
        Painter.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    final void draw(int colorIndex, long perspectiveBase, int screenX, int screenY, long rotation) {
        // frame is the fractional part of rotation times pixelWidth: rotation 6144 with width 256
        // gives 128, and quality 0 then takes row 128 modulo the row count.
        int frame = (int)(pixelWidth * (rotation - 4096L * (rotation / 4096L)) / 4096L);
        int bodyWidth = (int)(RaceEngine.world.camera.scaleAt(perspectiveBase) * scale / 4096L);
        if (quality == 0) {
            drawImage(strips[colorIndex].images[frame % pixelHeight], screenX - bodyWidth / 2, screenY);
        } else if (quality == 1) {
            if (rotation % 128 > 64) {
                drawImage(strips[colorIndex].images[0], screenX - bodyWidth / 2, screenY);
            } else {
                drawImage(strips[colorIndex].images[1], screenX - bodyWidth / 2, screenY);
            }
        } else {
            Painter.drawColorLine(strips[colorIndex].color, screenX - bodyWidth / 2, screenY, screenX + bodyWidth / 2, screenY);
        }
    }
}
