/*
 * Drives `GameCanvas` with key and pointer calls on a race loaded from level1.trk, checking the
 * pause menu and the debug codes. `device()` builds the canvas, makes it `Application.canvas`,
 * gives `Painter` a drawing target and sets up the race screen. `closeMenu` runs after each test
 * and clears the menu, so every test starts without one open. `state()` reads the race state, and
 * `type` sends key 42 ('*') before each code.
 */
package dormerix.system;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import dormerix.TestDevice;
import dormerix.app.Game;
import dormerix.gfx.Painter;
import dormerix.menu.PauseMenu;
import dormerix.track.CareerData;
import dormerix.track.DebugCheats;
import dormerix.track.RaceEngine;
import dormerix.track.RaceScreen;
import dormerix.ui.MenuManager;

/** Keys and taps through the canvas: the pause menu and the debug codes. */
public class CanvasInputTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void device() {
        TestDevice.init();
        canvas = new GameCanvas();
        Application.canvas = canvas;
        Painter.setGraphics(Image.createImage(176, 220).getGraphics());
        RaceScreen rs = new RaceScreen();
        rs.startup();
        for (int i = 0; i < 4; i++) rs.loadResource("/level1.trk");
        rs.initControls();
        canvas.screen = rs;
    }

    @After
    public void closeMenu() {
        MenuManager.show(null);
    }

    @Test
    public void pauseKeyAndTapOpenTheMenuWhichTakesKeysAndCloses() {
        // The pause key opens the menu on release, not on press.
        canvas.keyPressed(Game.pauseKey);
        assertNull(MenuManager.getCurrent());
        canvas.keyReleased(Game.pauseKey);
        assertTrue(MenuManager.getCurrent() instanceof PauseMenu);
        int up = canvas.getKeyCode(javax.microedition.lcdui.Canvas.UP);
        // While the menu is open, the up key goes to the menu: the race stays in state 0, and the
        // release closes the menu. The next press then starts the race.
        canvas.keyPressed(up);
        assertEquals(0, state());
        assertTrue(MenuManager.getCurrent() instanceof PauseMenu);
        canvas.keyReleased(up);
        assertNull(MenuManager.getCurrent());
        canvas.keyPressed(up);
        assertEquals(1, state());

        // A tap in the bottom-right corner opens the menu, and a tap near the top-left closes it.
        int x = GameCanvas.screenWidth - 1, y = GameCanvas.screenHeight - 1;
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        assertTrue(MenuManager.getCurrent() instanceof PauseMenu);
        canvas.pointerPressed(10, 10);
        canvas.pointerReleased(10, 10);
        assertNull(MenuManager.getCurrent());
    }

    private static int state() {
        return RaceEngine.world.state;
    }

    private static void type(int... keys) {
        // 42 is the character code of '*'.
        canvas.keyPressed(42);
        for (int k : keys) canvas.keyPressed(k);
    }

    /** Draws the debug overlay; [0] the memory bar's green at the top, [1] overlay text drawn. */
    private static boolean[] overlay() {
        Image img = Image.createImage(GameCanvas.screenWidth, 160);
        Painter.setGraphics(img.getGraphics());
        DebugCheats.drawDebugOverlay();
        int[] px = new int[GameCanvas.screenWidth * 50];
        img.getRGB(px, 0, GameCanvas.screenWidth, 0, 110, GameCanvas.screenWidth, 50);
        boolean text = false;
        // Any pixel that is not white in rows 110..159 counts as overlay text.
        for (int p : px) text |= (p & 0xFFFFFF) != 0xFFFFFF;
        // Samples the pixel on the right edge at row 4, where the memory bar's green is expected.
        img.getRGB(px, 0, 1, GameCanvas.screenWidth - 1, 4, 1, 1);
        return new boolean[] {(px[0] & 0xFFFFFF) == 0x40F040, text};
    }

    @Test
    public void debugCodesToggleOverlaysAndChangeTheCareer() {
        boolean[] before = overlay();
        // Code 999# flips the text overlay and 777# flips the memory bar, each compared with its
        // state before.
        type('9', '9', '9', '#');
        assertEquals(!before[1], overlay()[1]);
        type('7', '7', '7', '#');
        assertEquals(!before[0], overlay()[0]);

        CareerData.resetCareer();
        int score = CareerData.getScore();
        // With the leading '*', the keys sent are *42*300#, which must add 5000 to the score.
        type('4', '2', '*', '3', '0', '0', '#');
        assertEquals(score + 5000, CareerData.getScore());

        assertFalse(CareerData.isUnlocked(9));
        // Code 888# must unlock cars 0 to 9, including car 9, which was locked before.
        type('8', '8', '8', '#');
        for (int i = 0; i < 10; i++) assertTrue("unlocked " + i, CareerData.isUnlocked(i));
    }
}
