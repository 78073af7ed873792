/*
 * Loads one image file into one of three forms chosen by load's flags: a raw ARGB pixel array, an
 * array of size levels read from sibling files, or a single Image used by the width and height
 * getters. The static fields are counters shared by all sprites, not per-sprite state.
 * resetCounters sets ammo, hitPoints and maxHitPoints together.
 */
package dormerix.gfx;

import javax.microedition.lcdui.Image;

public final class Sprite
{
  public String name;   
  public Image image = null;
  
  private int[] pixels = null;
  
  public int width;
  public int height;
  
  public Image[] frames;
  public static int hitPoints = 10;
  public static int ammo = 4;
  public static int maxHitPoints = 10;
  public boolean visible;
  // Size levels a track object's sprite is prepared in; TrackObject divides by frameCount - 1.
  public static int frameCount = 3;
  public static int frameCountMax = 4;
  
  /**
   * Both hit-point fields take the same value, so after a reset hitPoints equals maxHitPoints.
   */
  public static void resetCounters(int hitPoints, int ammo)
  {
    Sprite.ammo = ammo;
    maxHitPoints = hitPoints;
    Sprite.hitPoints = hitPoints;
  }
  
  public Sprite()
  {
    visible = false;
    this.name = new String("");
    this.image = null;
    this.frames = null;
    this.pixels = null;
  }
  
  /**
   * Returns 0 when the base image cannot be created and 1 otherwise, and width and height always
   * come from the base image. unpackIconsOnly takes priority over loadMipMap, and each flag counts
   * only when positive.
   */
  public final int load(String path, int unpackIconsOnly, int loadMipMap, int[] mipMapSizes)
  {
    Image img = null;
    try
    {
      img = Image.createImage(path);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println("EXCEPTION: Image.createImage !!!" + path);
      return 0;
    }
    if (img == null)
    {
      System.out.println("EXCEPTION: Image.createImage !!!" + path);
      return 0;
    }
    this.width = img.getWidth();
    this.height = img.getHeight();
    if (unpackIconsOnly > 0)
    {
      // An existing pixel array is kept, so loading again into the same Sprite does not refresh
      // it.
      if (this.pixels == null)
      {
        this.pixels = new int[this.width * this.height];
        img.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
      }
    }
    else if (loadMipMap > 0)
    {
      // Drops the last four characters of path. With three sizes, "car.png" loads "car_mm1.png"
      // and "car_mm2.png" into frames[0] and frames[1], and the base image fills frames[2]. Only
      // mipMapSizes.length is read, so the array must be non-null here.
      String fileName = path.substring(0, path.length() - 4);
      int numberOfLevels = mipMapSizes.length;
      this.frames = new Image[numberOfLevels];
      this.frames[(numberOfLevels - 1)] = img;
      for (int i = 0; i <= numberOfLevels - 2; i++)
      {
        path = new StringBuffer().append(fileName).append("_mm").append(i + 1).append(".png").toString();
        img = null;
        try
        {
          img = Image.createImage(path);
        }
        catch (Exception localException) {}
        // A missing or unreadable level reuses the base image, so no slot of frames is left null.
        if (img == null) {
          img = this.frames[(numberOfLevels - 1)];
        }
        this.frames[i] = img;
      }
      this.image = this.frames[(numberOfLevels - 1)];
    }
    else
    {
      this.image = img;
    }
    return 1;
  }
  
  /**
   * Reads from image, which load sets only outside the pixel-array branch. After a pixel-only
   * load, use the width and height fields instead.
   */
  public final int getWidth()
  {
    return this.image.getWidth();
  }
  
  public final int getHeight()
  {
    return this.image.getHeight();
  }
}
