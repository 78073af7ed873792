/*
 * Keeps the pit button's anchor at 10% of screen width and 34% of height, which RaceScreen uses
 * for hit tests, and preloads four pit sprites on construction.
 */
package dormerix.track;

import dormerix.gfx.SpriteCache;

public final class PitStopLayout {
    public static boolean active = false;
    public static int pitX = dormerix.app.Game.screenWidth * 10 / 100;
    public static int pitY = dormerix.app.Game.screenHeight * 34 / 100;
    private int countdown = 0;

    public PitStopLayout() {
        SpriteCache.getSprite("/pit/pitstop_bg.png");
        SpriteCache.getSprite("/pit/pitstop_fill.png");
        SpriteCache.getSprite("/pit/stop.png");
        SpriteCache.getSprite("/pit/go.png");
        this.countdown = 2000;
    }
}
