/*
 * Race screen that drives RaceEngine through its lifecycle and turns touch and key input into the
 * static pressed flags and pause handling. startup resets career, sound, settings and the random
 * seed before RaceEngine.init, and loadResource is then called repeatedly, one load step per call.
 * initControls lays out the four touch buttons that render and onPointerEvent both use. A press
 * sets flags, and a press over the pause icon arms pauseHeld. A release either clears all four
 * flags or, when pause is armed and the release lands on the icon, opens the pause menu.
 */
package dormerix.track;

import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import dormerix.gfx.Painter;
import dormerix.gfx.Sprite;
import dormerix.gfx.SpriteCache;

public final class RaceScreen extends dormerix.screen.Screen {
    private DataInputStream input = null;
    /**
     * Step of the loadResource sequence, 0 to 4; the open stream is kept in input between calls.
     */
    private int loadState = 0;
    private Sprite[] touchSprites = null;
    private int leftX, leftY, rightX, rightY, accelX, accelY, brakeX, brakeY;
    public static boolean accelPressed = false;
    public static boolean brakePressed = false;
    public static boolean leftPressed = false;
    public static boolean rightPressed = false;

    public final int startup() {
        CareerData.resetCareer();
        CareerData.load();
        dormerix.app.Game.soundPlayer.stop();
        TrackSettings.reset();
        dormerix.util.RandomUtil.init();
        // The cast applies before the modulo, so the seed can be negative, from -999 to 999.
        dormerix.util.RandomUtil.setSeed((int) System.currentTimeMillis() % 1000);
        return RaceEngine.init();
    }

    public final int shutdown() {
        SpriteCache.clearAll();
        input = null;
        // Resetting loadState makes the next loadResource call open a stream again.
        loadState = 0;
        return 1;
    }

    /**
     * Each call advances one step: open the stream, an empty step, RaceEngine.load, then
     * finishLoading, and calls after step 4 just return 1. If the stream can't be opened, the
     * first call returns 0 but still moves on, and the later steps skip loading since input is
     * null.
     */
    public final int loadResource(String name) {
        try {
            if (loadState == 0) {
                InputStream stream;
                if ((stream = dormerix.system.ResourceLoader.open(name)) == null) {
                    System.out.println("is = NULL !!!  " + name);
                    loadState = 1;
                    return 0;
                }
                input = new DataInputStream(stream);
                loadState = 1;
            } else if (loadState == 1) {
                loadState = 2;
            } else if (loadState == 2) {
                if (input != null) RaceEngine.load(input);
                loadState = 3;
            } else if (loadState == 3) {
                if (input != null) RaceEngine.finishLoading();
                loadState = 4;
            }
            return 1;
        } catch (Exception ex) {
            dormerix.app.ErrorReporter.show(16, "Engine " + name + " loading error!!!");
            System.out.println("Err message = " + ex.getMessage());
            ex.printStackTrace();
            return 0;
        }
    }

    public final int initControls() {
        dormerix.app.Game.controlLayout = 4;
        dormerix.app.Game.updateControlLayout();
        if (dormerix.app.Game.touchScreen) {
            touchSprites = new Sprite[4];
            touchSprites[0] = SpriteCache.loadSpriteCached("/Touch_left.png");
            touchSprites[1] = SpriteCache.loadSpriteCached("/Touch_right.png");
            touchSprites[2] = SpriteCache.loadSpriteCached("/Touch_accel.png");
            touchSprites[3] = SpriteCache.loadSpriteCached("/Touch_Brake.png");
            leftX = 0;
            // The left button sits above the pause icon, the HUD panel and two font lines, counted
            // up from the bottom of the screen.
            leftY = dormerix.app.Game.screenHeight - dormerix.system.Assets.pauseIcon.getHeight() - RaceEngine.hudPanel.getHeight() - touchSprites[0].getHeight() - (dormerix.app.Game.font.getHeight() << 1);
            rightX = dormerix.app.Game.screenWidth - touchSprites[1].getWidth();
            rightY = leftY;
            // brakeX is 0, matching the literal 0 used for the left and brake buttons in render
            // and onPointerEvent.
            brakeX = 0;
            // Accelerate sits directly above the right button.
            accelX = dormerix.app.Game.screenWidth - touchSprites[2].getWidth();
            accelY = leftY - touchSprites[2].getHeight();
            brakeY = dormerix.app.Game.screenHeight - touchSprites[3].getHeight();
        } else {
            touchSprites = null;
        }
        return 1;
    }

    public final void update(long dt) {
        RaceEngine.update((int)dt);
    }

    public final void render() {
        try {
            RaceEngine.render();
        } catch (Exception ex) {
            ex.getMessage();
        }
        if (dormerix.screen.Screen.pauseHeld) {
            Painter.drawSprite(dormerix.system.Assets.pauseIconPressed, dormerix.app.Game.screenWidth, dormerix.app.Game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            Painter.drawSprite(dormerix.system.Assets.pauseIcon, dormerix.app.Game.screenWidth, dormerix.app.Game.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
        // Touch buttons show only in world state 1, and steering mode 1 hides the left and right
        // buttons and also skips their hit tests.
        if (dormerix.app.Game.touchScreen && RaceEngine.world.state == 1) {
            if (RaceEngine.steeringMode != 1) {
                Painter.drawSprite(touchSprites[0], 0, leftY, Graphics.TOP | Graphics.LEFT);
                Painter.drawSprite(touchSprites[1], rightX, rightY, Graphics.TOP | Graphics.LEFT);
            }
            // the accelerate button blinks once the car is moving
            if (RaceEngine.world.getPlayerCar().getSpeed() >= 4096L && dormerix.app.Game.getTime() % 400L < 200L) {
                Painter.drawSprite(touchSprites[2], accelX, accelY, Graphics.TOP | Graphics.LEFT);
            }
            Painter.drawSprite(touchSprites[3], 0, brakeY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void onPointerEvent(dormerix.app.PointerEvent ev) {
        try {
            if (ev.type == 1) {
                // A press strictly inside the bottom-right pause icon arms pause and skips every
                // other button test.
                if (ev.y > dormerix.app.Game.screenHeight - dormerix.system.Assets.pauseIcon.getHeight() && ev.x > dormerix.app.Game.screenWidth - dormerix.system.Assets.pauseIcon.getWidth()) {
                    dormerix.screen.Screen.pauseHeld = true;
                    return;
                }
                dormerix.screen.Screen.pauseHeld = false;
                // Hit tests include the edges; flags are only set here, and overlapping rectangles
                // can set several from one press.
                if (RaceEngine.steeringMode != 1) {
                    if (ev.x >= 0 && ev.x <= 0 + touchSprites[0].getWidth() && ev.y >= leftY && ev.y <= leftY + touchSprites[0].getHeight()) {
                        leftPressed = true;
                    }
                    if (ev.x >= rightX && ev.x <= rightX + touchSprites[1].getWidth() && ev.y >= rightY && ev.y <= rightY + touchSprites[1].getHeight()) {
                        rightPressed = true;
                    }
                }
                if (ev.x >= accelX && ev.x <= accelX + touchSprites[2].getWidth() && ev.y >= accelY && ev.y <= accelY + touchSprites[2].getHeight()) {
                    accelPressed = true;
                    // Accelerate also starts a lone car that can start, as the UP key does.
                    if (RaceEngine.world.getCarCount() == 1 && RaceEngine.world.getCar(0).canStart()) {
                        RaceEngine.world.getCar(0).start();
                    }
                }
                if (ev.x >= 0 && ev.x <= 0 + touchSprites[3].getWidth() && ev.y >= brakeY && ev.y <= brakeY + touchSprites[3].getHeight()) {
                    brakePressed = true;
                }
                int px = PitStopLayout.pitX;
                int py = PitStopLayout.pitY;
                // The pit rectangle is centered on PitStopLayout's anchor; a hit only prints, and
                // both paths return.
                int left = px - dormerix.system.Assets.pitButton.getWidth() / 2;
                int right = px + dormerix.system.Assets.pitButton.getWidth() / 2;
                int top = py - dormerix.system.Assets.pitButton.getHeight() / 2;
                int bottom = py + dormerix.system.Assets.pitButton.getHeight() / 2;
                if (ev.x >= left && ev.x <= right && ev.y >= top && ev.y <= bottom) {
                    System.out.println("=================P:PPPPP::::PPPPP===============================");
                    return;
                }
                return;
            }
            // Events of types other than 0 and 1 are ignored.
            if (ev.type != 0) return;
            // Unless pause is armed and the release lands on the icon, all four flags clear and
            // pauseHeld itself stays as it was.
            if (!dormerix.screen.Screen.pauseHeld || ev.y <= dormerix.app.Game.screenHeight - dormerix.system.Assets.pauseIcon.getHeight() || ev.x <= dormerix.app.Game.screenWidth - dormerix.system.Assets.pauseIcon.getWidth()) {
                leftPressed = false; rightPressed = false; accelPressed = false; brakePressed = false;
                return;
            }
            dormerix.screen.Screen.pauseHeld = false;
            dormerix.ui.MenuManager.show(new dormerix.menu.PauseMenu());
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * UP starts a ready single car; the pause key arms pause on press and opens the pause menu
     * on release, only while no menu is open.
     */
    public final void onKeyEvent(dormerix.app.KeyEvent ev) {
        if (ev.pressed) {
            if (ev.keyCode == Canvas.UP && RaceEngine.world.getCarCount() == 1 && RaceEngine.world.getCar(0).canStart()) {
                RaceEngine.world.getCar(0).start();
            }
            if (dormerix.ui.MenuManager.getCurrent() == null && ev.keyCode == dormerix.app.Game.pauseKey) {
                dormerix.screen.Screen.pauseHeld = true;
            }
            // KEY_NUM8 only prints, and key input never changes the four touch flags.
            if (ev.keyCode == Canvas.KEY_NUM8) {
                System.out.println("K 8");
                return;
            }
        } else {
            if (dormerix.ui.MenuManager.getCurrent() != null || ev.keyCode != dormerix.app.Game.pauseKey) {
                return;
            }
            dormerix.screen.Screen.pauseHeld = false;
            dormerix.ui.MenuManager.show(new dormerix.menu.PauseMenu());
        }
    }
}
