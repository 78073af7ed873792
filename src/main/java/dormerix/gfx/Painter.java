/*
 * Static drawing helper over one MIDP Graphics held in a field. setGraphics must run before any
 * drawing or clip call, since all of them forward to that field. The clip setters store the
 * rectangle they were given, so the getters return it without asking Graphics. flushScreen passes
 * the request on to the application's canvas. scaleImage resamples an image with 12-bit
 * fixed-point bilinear filtering into a new ARGB image.
 */
package dormerix.gfx;

import dormerix.system.Application;
import dormerix.system.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter
{
  /**
   * Null until setGraphics is called, and every drawing and clip method dereferences it, so
   * calling any of them first throws NullPointerException.
   */
  private static Graphics graphics = null;
  /**
   * Holds the last rectangle passed to setClip or clipRect, exactly as the caller gave it.
   */
  private static int clipX;
  private static int clipY;
  private static int clipWidth;
  private static int clipHeight;
  
  public static void setGraphics(Graphics singleGraphics)
  {
    graphics = singleGraphics;
  }
  
  public static void flushScreen()
  {
    ((GameCanvas)Application.canvas).flushScreen();
  }
  
  public static void drawString(String text, int x, int y, int anchor)
  {
    graphics.drawString(text, x, y, anchor);
  }
  
  public static void setColor(int hexColor)
  {
    graphics.setColor(hexColor);
  }
  
  public static void fillRect(int x, int y, int width, int height)
  {
    graphics.fillRect(x, y, width, height);
  }
  
  /**
   * The colour stays set afterwards, so later fill or draw calls made without setColor also use
   * hexColor.
   */
  public static void fillColorRect(int hexColor, int x, int y, int width, int height)
  {
    graphics.setColor(hexColor);
    graphics.fillRect(x, y, width, height);
  }
  
  public static void drawColorLine(int hexColor, int x1, int y1, int x2, int y2)
  {
    graphics.setColor(hexColor);
    graphics.drawLine(x1, y1, x2, y2);
  }
  
  public static void setClip(int x, int y, int width, int height)
  {
    clipX = x;
    clipY = y;
    clipWidth = width;
    clipHeight = height;
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }
  
  /**
   * The stored values are the requested rectangle. Graphics.clipRect intersects that rectangle
   * with the current clip, so the getters can report a larger area than the one actually clipped.
   */
  public static void clipRect(int x, int y, int width, int height)
  {
    clipX = x;
    clipY = y;
    clipWidth = width;
    clipHeight = height;
    graphics.clipRect(x, y, width, height);
  }
  
  public static int getClipX()
  {
    return clipX;
  }
  
  public static int getClipY()
  {
    return clipY;
  }
  
  public static int getClipWidth()
  {
    return clipWidth;
  }
  
  public static int getClipHeight()
  {
    return clipHeight;
  }
  
  /**
   * Subtracts half the image size and draws with anchor 0, which Graphics treats as TOP|LEFT. The
   * halves use integer division, so a 15-pixel-wide image at x = 100 starts at column 93.
   */
  public static void drawSpriteCentered(Sprite sprite, int x, int y)
  {
    graphics.drawImage(sprite.image, x - sprite.image.getWidth() / 2, y - sprite.image.getHeight() / 2, 0);
  }
  
  public static void drawSprite(Sprite sprite, int x, int y, int anchor)
  {
    graphics.drawImage(sprite.image, x, y, anchor);
  }
  
  public static void drawImage(Image image, int x, int y, int anchor)
  {
    graphics.drawImage(image, x, y, anchor);
  }
  
  public static void drawSpriteRegion(Sprite sprite, int xSrc, int ySrc, int width, int height, int transformation, int xDest, int yDest, int anchor)
  {
    graphics.drawRegion(sprite.image,
      xSrc, ySrc, width, height, transformation, xDest, yDest, anchor);
  }
  
  public static void drawImageRegion(Image sprite, int xSrc, int ySrc, int width, int height, int transformation, int xDest, int yDest, int anchor)
  {
    graphics.drawRegion(sprite, xSrc, ySrc, width, height, transformation, xDest, yDest, anchor);
  }
  
  /**
   * Returns the same Image when the size already matches and null when its pixels cannot be read.
   * Otherwise it returns a new image whose alpha is taken from the source.
   */
  public static Image scaleImage(Image image, int newWidth, int newHeight)
  {
    return scaleBilinear(image, newWidth, newHeight, true);
  }
  
  private static Image scaleBilinear(Image image, int newWidth, int newHeight, boolean hasAlpha)
  {
    // Both buffers are allocated before the same-size check, so newWidth * newHeight must be a
    // valid array size even when the input is returned unchanged.
    int[] NewPixels = new int[newWidth * newHeight];
    int[] Pixels = new int[image.getWidth() * image.getHeight()];
    if ((image.getWidth() == newWidth) && (image.getHeight() == newHeight)) {
      return image;
    }
    try
    {
      image.getRGB(Pixels, 0, image.getWidth(), 0, 0, image.getWidth(),
        image.getHeight());
    }
    catch (Exception e)
    {
      return null;
    }
    int W = image.getWidth();
    int H = image.getHeight();
    // Source step per destination pixel, fixed point with 12 fractional bits
    long stepX = W * 4096 / newWidth;
    // For W = 100 scaled to newWidth = 50, stepX = 409600 / 50 = 8192, which is two source pixels
    // per destination pixel.
    long stepY = H * 4096 / newHeight;
    // Fills column by column, and each destination pixel samples the source at x * stepX, y *
    // stepY, measured from the top-left corner.
    for (int x = 0; x < newWidth; x++) {
      for (int y = 0; y < newHeight; y++)
      {
        long A = x * stepX;
        long C = y * stepY;
        // Shifting the floored quotient back keeps the whole-pixel part in 12-bit form. The
        // remainder xb is the fraction 0..4095 that weights the right neighbour. For A = 10240
        // (2.5 pixels), xa = 8192, xb = 2048 and xc = 2048, so both columns get equal weight.
        long xa = A / 4096L << 12;
        long ya = C / 4096L << 12;
        long xb = A - xa;
        long yb = C - ya;
        long xc = 4096L - xb;
        long yc = 4096L - yb;
        
        // At the last column or row the neighbour is clamped to the pixel itself. This keeps every
        // index inside Pixels and makes edge pixels blend only with themselves.
        long xn = xa + 4096L >= W * 4096 ? xa : xa + 4096L;
        
        long yn = ya + 4096L >= H * 4096 ? ya : ya + 4096L;
        
        // Because xa and ya are whole multiples of 4096, dividing xa + ya * W by 4096 gives column
        // + row * W exactly.
        long b00 = Pixels[((int)((xa + ya * W) / 4096L))] & 0xFF;
        long g00 = Pixels[((int)((xa + ya * W) / 4096L))] >> 8 & 0xFF;
        long r00 = Pixels[((int)((xa + ya * W) / 4096L))] >> 16 & 0xFF;
        // Alpha comes only from the top-left sample and is not blended. The arithmetic shift
        // leaves it sign-extended, and the later << 24 discards the extra bits.
        long a00 = Pixels[((int)((xa + ya * W) / 4096L))] >> 24;
        
        long b10 = Pixels[((int)(xn + ya * W) / 4096)] & 0xFF;
        long g10 = Pixels[((int)(xn + ya * W) / 4096)] >> 8 & 0xFF;
        long r10 = Pixels[((int)(xn + ya * W) / 4096)] >> 16 & 0xFF;
        
        long b11 = Pixels[((int)(xn + yn * W) / 4096)] & 0xFF;
        long g11 = Pixels[((int)(xn + yn * W) / 4096)] >> 8 & 0xFF;
        long r11 = Pixels[((int)(xn + yn * W) / 4096)] >> 16 & 0xFF;
        
        long b01 = Pixels[((int)(xa + yn * W) / 4096)] & 0xFF;
        long g01 = Pixels[((int)(xa + yn * W) / 4096)] >> 8 & 0xFF;
        long r01 = Pixels[((int)(xa + yn * W) / 4096)] >> 16 & 0xFF;
        
        // Each channel is blended across x on both rows, rescaled by 4096, then blended across y
        // and rescaled again. Every result stays within 0..255, so adding the shifted channels
        // puts each one in its own byte.
        NewPixels[(x + y * newWidth)] = (int)(((b00 * xc + b10 * xb) / 4096L * yc + (b01 * xc + b11 * xb) / 4096L * yb)
          / 4096L) + ((int)(((g00 * xc + g10 * xb) / 4096L * yc + (g01 * xc + g11 * xb) / 4096L * yb)
          / 4096L) << 8) + ((int)(((r00 * xc + r10 * xb) / 4096L * yc
          + (r01 * xc + r11 * xb) / 4096L * yb) / 4096L) << 16) + ((int)a00 << 24);
      }
    }
    // With processAlpha set to true, the copied alpha bytes are kept, so transparent source
    // samples stay transparent.
    return Image.createRGBImage(NewPixels, newWidth, newHeight, true);
  }
}
