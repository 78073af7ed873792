/*
 * Loads three sprites through SpriteCache when the class is first used and keeps them in static
 * fields.
 */
package dormerix.system;

import dormerix.gfx.Sprite;
import dormerix.gfx.SpriteCache;

/**
 * Sprites the screens share.
 */
public final class Assets {
    /**
     * The race HUD draws its bottom line just above this icon's height.
     */
    public static Sprite pauseIcon = SpriteCache.loadSpriteCached("/pause.png");
    public static Sprite pauseIconPressed = SpriteCache.loadSpriteCached("/pause_pressed.png");
    public static Sprite pitButton = SpriteCache.loadSpriteCached("/pit_button.png");
}
