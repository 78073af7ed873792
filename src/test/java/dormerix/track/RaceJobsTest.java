/*
 * Plays races on the shipped level1.trk through `RaceScreen`. `race()` runs before each test. It
 * clears touch mode and every input flag, gives `Painter` a target, and loads a fresh race, so no
 * flag from an earlier test carries over. `frames(n)` steps the race n times by 33 ms. Private
 * `RaceEngine` statics (`timeLeft`, `pattern`, `rain`, `damage`) are read by reflection through
 * `field()`.
 */
package dormerix.track;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import dormerix.TestDevice;
import dormerix.app.Game;
import dormerix.app.KeyEvent;
import dormerix.app.PointerEvent;
import dormerix.gfx.Painter;
import dormerix.gfx.Sprite;
import dormerix.gfx.SpriteCache;
import dormerix.system.Application;
import dormerix.system.Assets;
import dormerix.system.GameCanvas;

/** A race on the shipped level: loading, driving, the clock and the touch buttons. */
public class RaceJobsTest {
    private RaceScreen rs;

    @BeforeClass
    public static void device() {
        TestDevice.init();
        Application.canvas = new GameCanvas();
    }

    @Before
    public void race() {
        Game.touchScreen = false;
        RaceScreen.accelPressed = RaceScreen.brakePressed = false;
        RaceScreen.leftPressed = RaceScreen.rightPressed = false;
        dormerix.screen.Screen.pauseHeld = false;
        Painter.setGraphics(Image.createImage(176, 220).getGraphics());
        rs = new RaceScreen();
        rs.startup();
        // Each load must report 1; a missing level reports 0, as the first test checks.
        for (int i = 0; i < 4; i++) assertEquals(1, rs.loadResource("/level1.trk"));
        rs.initControls();
    }

    private static long timeLeft() throws Exception {
        return ((Long) field("timeLeft")).longValue();
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) rs.update(33);
    }

    @Test
    public void startLoadsClosedTrackWithCheckpointsAndObjects() {
        Track t = RaceEngine.world.getLevel();
        assertNotNull(t.head.prev);
        assertTrue(t.trackLength > 0);
        assertEquals(6, t.checkpointDist.length);
        // The sixth and last checkpoint lies at 12500 units, and the first allows 30 seconds.
        assertEquals(12500, t.checkpointDist[5]);
        assertEquals(30, t.checkpointTime[0]);
        t.buildView(0, 0, null, RaceCamera.FAR_DEPTH, new FixedVector2(), null, 0);
        assertFalse(t.visibleObjects.isEmpty());
        assertEquals(0, new RaceScreen().loadResource("/no_such_level.trk"));
    }

    @Test
    public void drivingMovesSteersWrapsAndRunsTheClock() throws Exception {
        RaceCar car = RaceEngine.world.getPlayerCar();
        Track t = RaceEngine.world.getLevel();
        // A key event starts the race, moving the world to state 1.
        rs.onKeyEvent(new KeyEvent(1, true));
        assertEquals(1, RaceEngine.world.state);
        RaceScreen.accelPressed = true;
        frames(10);
        long slow = car.getSpeed();
        assertTrue(slow > 0 && car.dist > 0);
        RaceScreen.leftPressed = true;
        frames(10);
        assertTrue(car.getSpeed() > slow);
        assertTrue(car.offset < 0);
        RaceScreen.leftPressed = false;
        RaceScreen.rightPressed = true;
        frames(20);
        assertTrue(car.offset > 0);
        // The clock started at 30000 ms, the first checkpoint's 30 s. The 40 frames of 33 ms
        // driven so far leave 30000 - 1320 = 28680.
        assertEquals(30000 - 40 * 33, timeLeft());
        RaceScreen.rightPressed = RaceScreen.accelPressed = false;
        RaceScreen.brakePressed = true;
        long fast = car.getSpeed();
        frames(10);
        // Ten frames of braking must take away more than half the speed.
        assertTrue(car.getSpeed() < fast / 2);
        RaceScreen.brakePressed = false;
        RaceScreen.accelPressed = true;
        // Ten units short of the lap's end, one frame wraps `dist` back to under 50 units.
        car.dist = t.trackLength - 10;
        rs.update(33);
        assertTrue(car.dist >= 0 && car.dist < (50L << 12));
        long before = timeLeft();
        // Crossing 3000 units adds the next checkpoint's time in ms, less the 33 ms of the frame.
        car.dist = (3000L << 12) - 10;
        rs.update(33);
        assertEquals(before + t.checkpointTime[1] * 1000L - 33, timeLeft());
        RaceScreen.accelPressed = false;
        RaceScreen.brakePressed = true;
        // Running out all but 1 ms keeps the race in state 1; the last millisecond moves it to
        // state 2.
        rs.update((int) timeLeft() - 1);
        assertEquals(1, RaceEngine.world.state);
        rs.update(1);
        assertEquals(2, RaceEngine.world.state);
    }

    @Test
    public void racesPickBothSpawnPatternsAndEveryRainMode() throws Exception {
        java.util.Set picks = new java.util.HashSet();
        // Thirty seeds must between them give five distinct values: the two spawner class names
        // and three rain modes.
        for (int seed = 0; seed < 30; seed++) {
            dormerix.util.RandomUtil.setSeed(seed);
            RaceEngine.init();
            picks.add(field("pattern").getClass().getSimpleName());
            picks.add(Integer.valueOf(((RainEffect) field("rain")).mode));
        }
        assertEquals(5, picks.size());
        assertTrue(picks.contains("TrackSpawnerA") && picks.contains("TrackSpawnerB"));
    }

    private static Object field(String name) throws Exception {
        Field f = RaceEngine.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void aStonePassedOnTheCarsSideDamagesIt() throws Exception {
        CarDamage damage = (CarDamage) field("damage");
        RaceCar car = RaceEngine.world.getPlayerCar();
        Track t = RaceEngine.world.getLevel();
        rs.onKeyEvent(new KeyEvent(1, true));
        RaceScreen.accelPressed = true;
        for (int i = 0; i < 2; i++) {
            // `stoneX` holds the next stone at index `stoneCount`; its sign gives the side and its
            // absolute value the distance in units.
            int stone = t.stoneX[t.stoneCount];
            // The first stone is passed on its own side and the second on the far side, so the
            // total damage stays at 1 after both.
            car.offset = (stone > 0 ? 1900 : -1900) * (i == 0 ? 1 : -1);
            car.dist = ((long) Math.abs(stone) << 12) - 10;
            rs.update(33);
            assertEquals(1, damage.getTotalDamage());
        }
    }

    @Test
    public void touchButtonsSetAndReleaseClearsTheFlags() {
        Game.touchScreen = true;
        rs.initControls();
        Sprite l = SpriteCache.loadSpriteCached("/Touch_left.png");
        Sprite r = SpriteCache.loadSpriteCached("/Touch_right.png");
        Sprite a = SpriteCache.loadSpriteCached("/Touch_accel.png");
        Sprite b = SpriteCache.loadSpriteCached("/Touch_Brake.png");
        int w = Game.screenWidth, h = Game.screenHeight;
        // The left and right buttons sit above the pause icon, the HUD panel and two text lines;
        // their top edge is computed here the same way.
        int leftY = h - Assets.pauseIcon.getHeight() - RaceEngine.hudPanel.getHeight() - l.getHeight()
            - (Game.font.getHeight() << 1);
        // Each point is 1 px inside a button's corner, in the order left, right, accelerate,
        // brake, which is the order of the flags checked.
        int[][] at = {
            {1, leftY + 1}, {w - r.getWidth() + 1, leftY + 1},
            {w - a.getWidth() + 1, leftY - a.getHeight() + 1}, {1, h - b.getHeight() + 1}};
        for (int i = 0; i < 4; i++) {
            rs.onPointerEvent(new PointerEvent(1, at[i][0], at[i][1]));
            boolean[] f = {RaceScreen.leftPressed, RaceScreen.rightPressed,
                RaceScreen.accelPressed, RaceScreen.brakePressed};
            for (int j = 0; j < 4; j++) assertEquals("button " + i + " flag " + j, i == j, f[j]);
            // Pressing accelerate also starts the race.
            if (i == 2) assertEquals(1, RaceEngine.world.state);
            // Action 0 at the top centre is a release, and it must clear all four flags.
            rs.onPointerEvent(new PointerEvent(0, w / 2, 2));
            assertFalse(RaceScreen.leftPressed || RaceScreen.rightPressed
                || RaceScreen.accelPressed || RaceScreen.brakePressed);
        }
    }
}
