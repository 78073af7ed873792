/*
 * Keeps loaded sprites in a static Vector searched by name. loadSprite returns the first sprite
 * with a matching name, or else loads a new one and stores it only when loading succeeded. A cache
 * hit ignores the load flags, so the first call for a name decides its form. removeSprite and
 * clearAll only drop entries from the list.
 */
package dormerix.gfx;

import java.util.Vector;

public final class SpriteCache
{
  private static Vector sprites = new Vector(3, 2);
  
  public static Sprite loadSprite(String name, int unpackIconsOnly, int loadMipMap, int[] mipMapSizes, int[] mipMapIndices)
  {
    int size = sprites.size();
    for (int i = 0; i < size; i++) {
      if (((Sprite)sprites.elementAt(i)).name.equals(name))
      {
        return (Sprite)sprites.elementAt(i);
      }
    }
    Sprite sprite = new Sprite();
    sprite.name = name;
    int result = 0;
    try
    {
      // Sprite.load takes no mipMapIndices.
      result = sprite.load(name, unpackIconsOnly, loadMipMap, mipMapSizes);
    }
    catch (Exception e) {}
    // Failures, including exceptions thrown by load, are not cached, so the next request for that
    // name reads the file again.
    if (result == 0) {
      return null;
    }
    sprites.addElement(sprite);
    return sprite;
  }
  
  public static Sprite loadSpriteCached(String name)
  {
    return loadSprite(name, 0, 0, null, null);
  }
  
  public static Sprite getSprite(String name)
  {
    return loadSprite(name, 0, 0, null, null);
  }
  
  /**
   * Matches by reference, not by name, and removes only the first occurrence.
   */
  public static void removeSprite(Sprite sprite)
  {
    int size = sprites.size();
    for (int i = 0; i < size; i++) {
      if (sprites.elementAt(i) == sprite)
      {
        sprites.removeElementAt(i);
        return;
      }
    }
  }
  
  public static void clearAll()
  {
    int size = sprites.size();
    for (int i = size - 1; i >= 0; i--) {
      sprites.removeElementAt(i);
    }
  }
}
