package dormerix.track;

import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import dormerix.app.Game;
import dormerix.gfx.Painter;
import dormerix.gfx.Sprite;
import dormerix.gfx.SpriteCache;
import dormerix.system.Application;
import dormerix.util.RandomUtil;

/**
 * The race: loads a level into the world, drives the player's car along the track loop, runs the
 * checkpoint clock and draws the road, its objects, the rain and the HUD.
 */
public final class RaceEngine {
    /**
     * The same object as GameplayState.instance; init resets it in place.
     */
    public static GameplayState world = GameplayState.instance;
    /** 0 shows the steering buttons, 1 hides them. */
    public static int steeringMode = 0;
    public static Sprite hudPanel = null;

    /** Top speed, acceleration, braking and rolling loss in units per second (squared), 20.12. */
    private static final long MAX_SPEED = 600L << 12;
    private static final long ACCELERATION = 150L << 12;
    private static final long BRAKING = 400L << 12;
    private static final long DRAG = 60L << 12;
    /** Sideways offset units per second while steering; the car stays within the lights. */
    private static final long STEER_RATE = 3200L;
    private static final long MAX_OFFSET = 4300L;
    /** A stone within this sideways distance of the car hits it. */
    private static final long STONE_REACH = 950L;
    private static final long ROAD_WIDTH = 400L << 12;
    /** The view's eye above the track's own 5-unit eye, so the road is seen from a driver's height. */
    private static final long EYE_RAISE = 150L << 12;
    /**
     * Objects nearer than 4 units are not drawn.
     */
    private static final long NEAR_DEPTH = 4L << 12;
    /**
     * The road pattern row is (distance + depth) / 800, so it moves as the car drives.
     */
    private static final long STRIPE = 800L;

    private static CarDamage damage;
    private static RainEffect rain;
    private static SpawnPattern pattern;
    private static StringTable params;
    private static TrackObject[] levelObjects;
    private static int levelObjectCount;
    private static int nextCheckpoint;
    /** Race clock in milliseconds. */
    private static long timeLeft;
    private static int turnWarning;
    private static long turnWarningUntil;

    /** A new race: the world with one car, and the spawn pattern and rain picked at random. */
    public static int init() {
        world.reset();
        damage = new CarDamage();
        rain = new RainEffect();
        new PitStopLayout();
        params = new StringTable();
        levelObjects = new TrackObject[0];
        levelObjectCount = 0;
        hudPanel = SpriteCache.loadSpriteCached("/hud_panel.png");
        // An even number picks TrackSpawnerA, any other TrackSpawnerB.
        pattern = RandomUtil.next() % 2 == 0 ? (SpawnPattern)new TrackSpawnerA() : new TrackSpawnerB();
        rain.mode = RandomUtil.next() % 3;
        // Checkpoint 0 is the start; its time is the opening clock, so counting starts at 1.
        nextCheckpoint = 1;
        timeLeft = 0L;
        turnWarning = 0;
        return 1;
    }

    /** The level: track pieces, mission params, then a count and the level's own objects. */
    public static void load(DataInputStream in) throws IOException {
        // The order must match the level file: track pieces, params, object count, objects.
        world.getLevel().deserialize(in);
        params.readEntries(in);
        levelObjectCount = in.readInt();
        // A negative count in the file throws NegativeArraySizeException.
        levelObjects = new TrackObject[levelObjectCount];
        for (int i = 0; i < levelObjectCount; i++) {
            levelObjects[i] = new TrackObject();
            levelObjects[i].readFrom(in);
        }
    }

    public static void finishLoading() {
        Track level = world.getLevel();
        // Needs the params read by load, so load must run first.
        level.loadCheckpoints(params);
        level.generateObjects(0);
        pattern.buildStartSegments();
        pattern.buildMidSegments();
        pattern.buildEndSegments();
        // Checkpoint times are seconds; the clock is milliseconds.
        timeLeft = level.checkpointTime[0] * 1000L;
        // one strip for each road width in pixels, up to twice the screen width
        int count = Game.screenWidth * 2;
        long[] widths = new long[count];
        for (int i = 0; i < count; i++) widths[i] = i + 1;
        Sprite road = SpriteCache.loadSpriteCached("/gameplay/road.png");
        world.gradient.captureSource(road.image);
        world.gradient.build(4096, widths, count);
        rain.init(Game.screenWidth, Game.screenHeight);
    }

    public static void update(int dt) {
        // Milliseconds to seconds in 20.12: 33 ms gives 135.
        world.frameTime = dt * 4096L / 1000L;
        long ft = world.frameTime;
        Track level = world.getLevel();
        RaceCar car = world.getPlayerCar();
        // Before the canvas exists only the on-screen buttons count.
        int keys = Application.canvas != null ? Application.canvas.getKeyStates() : 0;
        boolean up = RaceScreen.accelPressed || (keys & javax.microedition.lcdui.game.GameCanvas.UP_PRESSED) != 0;
        boolean down = RaceScreen.brakePressed || (keys & javax.microedition.lcdui.game.GameCanvas.DOWN_PRESSED) != 0;
        boolean left = RaceScreen.leftPressed || (keys & javax.microedition.lcdui.game.GameCanvas.LEFT_PRESSED) != 0;
        boolean right = RaceScreen.rightPressed || (keys & javax.microedition.lcdui.game.GameCanvas.RIGHT_PRESSED) != 0;

        // Drag applies in every state, so the car rolls to a stop once the race is over.
        long change = -DRAG;
        if (world.state == 1) {
            // the speed factor of the track ahead lowers the top speed in turns and climbs
            long ahead = car.dist + (200L << 12);
            if (ahead >= level.trackLength) ahead -= level.trackLength;
            // A speed factor of 0 keeps the full top speed, 4096 makes it 0; 1024 gives 450 units
            // per second.
            long top = MAX_SPEED * (4096L - level.sampleSpeed(ahead, car.offset, null, new FixedVector2(), new FixedVector2())) / 4096L;
            // Braking wins over accelerating; above the top speed the car brakes down to it.
            if (down) change = -BRAKING;
            else if (up && car.speed < top) change = ACCELERATION;
            else if (car.speed > top) change = -BRAKING;
            // Steering only moves a car that is rolling.
            if (car.speed > 0L) {
                if (left) car.offset -= STEER_RATE * ft / 4096L;
                if (right) car.offset += STEER_RATE * ft / 4096L;
                if (car.offset < -MAX_OFFSET) car.offset = -MAX_OFFSET;
                if (car.offset > MAX_OFFSET) car.offset = MAX_OFFSET;
            }
        }
        // One 33 ms frame of acceleration adds 614400 * 135 / 4096 = 20250, about 4.9 units per
        // second.
        car.speed += change * ft / 4096L;
        // Drag and braking stop the car at 0, never rolling it back.
        if (car.speed < 0L) car.speed = 0L;

        long last = car.dist;
        car.dist += car.speed * ft / 4096L;

        // Checks only the stretch driven this frame; a hit shows the warning for 2 seconds.
        int flag = level.sectorFlag(last, car.dist);
        if (flag != 0) {
            turnWarning = flag;
            turnWarningUntil = Game.getTime() + 2000L;
        }
        // stones are passed in order; one on the car's side damages that side
        while (level.stoneCount < level.stoneX.length && ((long)Math.abs(level.stoneX[level.stoneCount]) << 12) <= car.dist) {
            // The sign of stoneX picks the side and its size is the distance in whole units; 0
            // counts as the left.
            long stoneOffset = level.stoneX[level.stoneCount] > 0 ? 1900L : -1900L;
            if (Math.abs(car.offset - stoneOffset) < STONE_REACH) {
                // 2 damages the right side, 1 the left.
                damage.addDamage(stoneOffset > 0L ? 2 : 1);
            }
            // stoneCount is the index of the next stone, reset when the lap wraps.
            level.stoneCount++;
        }
        if (world.state == 1) {
            // Checkpoint distances are whole units, shifted to 20.12.
            long cp = (long)level.checkpointDist[nextCheckpoint] << 12;
            if (last < cp && car.dist >= cp) {
                // The last checkpoint ends the race; the others add their time to the clock.
                if (nextCheckpoint == level.checkpointDist.length - 1) {
                    world.state = 2;
                } else {
                    timeLeft += level.checkpointTime[nextCheckpoint] * 1000L;
                    nextCheckpoint++;
                }
            }
            // The clock runs only while racing.
            timeLeft -= dt;
            if (timeLeft <= 0L) {
                timeLeft = 0L;
                world.state = 2;
            }
        }
        // The lap wraps, and the stones start over for the new lap.
        if (car.dist >= level.trackLength) {
            car.dist -= level.trackLength;
            level.stoneCount = 0;
        }
        // The rain gets the frame's milliseconds in 20.12.
        rain.update((long)dt << 12);
    }

    public static void render() {
        int width = Game.screenWidth;
        int height = Game.screenHeight;
        // The horizon sits a third of the way down.
        int horizon = height / 3;
        int centre = width / 2;
        Track level = world.getLevel();
        RaceCar car = world.getPlayerCar();
        RaceCamera camera = world.camera;

        FixedVector2 dir = new FixedVector2();
        TrackSegment seg = level.buildView(car.dist, car.offset, null, RaceCamera.FAR_DEPTH, dir, levelObjects, levelObjectCount);
        // the view's pitch moves the horizon by focalLength * tan(pitch)
        int pitch = (int)(level.smoothedPitch / 4096L) % 360;
        if (pitch < 0) pitch += 360;
        // Pitch 10 degrees with focalLength 240 px gives 983040 * 711 / 4034 >> 12 = 42 pixels.
        int skyLine = horizon + (int)(camera.focalLength * MathTables.sinTable[pitch] / MathTables.cosTable[pitch] >> 12);
        // Clamped so the sky and grass fills stay on the screen.
        if (skyLine < 0) skyLine = 0;
        if (skyLine > height) skyLine = height;
        Painter.fillColorRect(0x6090E0, 0, 0, width, skyLine);
        Painter.fillColorRect(0x3A8A3A, 0, skyLine, width, height - skyLine);
        if (seg != null) {
            FixedVector2 out = new FixedVector2();
            int strips = width * 2;
            for (int y = skyLine; y < height; y++) {
                // the ray from the eye through this row, to the far depth
                long rayY = EYE_RAISE - (long)(y - horizon) * RaceCamera.FAR_DEPTH * 4096L / camera.focalLength;
                long depth = level.rayHit(EYE_RAISE, 0L, rayY, RaceCamera.FAR_DEPTH, seg);
                // Rows with no hit or no segment keep the grass.
                if (depth <= 0L || Track.findSegment(depth, seg, out) == null) continue;
                int roadWidth = camera.project(ROAD_WIDTH, depth);
                if (roadWidth < 1) continue;
                // Clamped so roadWidth - 1 stays within the strips built in finishLoading.
                if (roadWidth > strips) roadWidth = strips;
                // The road's centre for this row, from its sideways position at that depth.
                int x = centre + (int)(camera.focalLength * out.x / depth >> 12);
                world.gradient.draw(roadWidth - 1, 16777216L / roadWidth, x, y, (car.dist + depth) / STRIPE);
            }
            drawObjects(level, camera, horizon, centre);
        }
        rain.render();
        drawHud(car);
    }

    /** Objects from far to near, each with the sprite frame of its scale. */
    private static void drawObjects(Track level, RaceCamera camera, int horizon, int centre) {
        int n = level.visibleObjects.size();
        TrackObject[] sorted = new TrackObject[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            TrackObject p = (TrackObject)level.visibleObjects.elementAt(i);
            // Objects without a sprite, too near or past the far depth are skipped.
            if (p.sprite == null || p.screenZ < NEAR_DEPTH || p.screenZ > RaceCamera.FAR_DEPTH) continue;
            int j = count++;
            // Insertion sort, farthest first, so near objects are drawn over far ones; equal
            // depths keep their list order.
            while (j > 0 && sorted[j - 1].screenZ < p.screenZ) {
                sorted[j] = sorted[j - 1];
                j--;
            }
            sorted[j] = p;
        }
        long minScale = world.getMinScale();
        for (int i = 0; i < count; i++) {
            TrackObject p = sorted[i];
            Image[] frames = p.sprite.frames;
            Image image = p.sprite.image;
            if (frames != null) {
                // Frames run from 0 at the far depth's scale toward the last at scale 4096; larger
                // scales are clamped to the last.
                int frame = (int)((camera.scaleAt(p.screenZ) - minScale) * (frames.length - 1) / (4096L - minScale));
                if (frame > frames.length - 1) frame = frames.length - 1;
                image = frames[frame];
            }
            int x = centre + (int)(camera.focalLength * p.screenX / p.screenZ >> 12);
            // Height above the eye; the bottom anchor stands the sprite on its point.
            int y = horizon - (int)(camera.focalLength * (p.screenY - EYE_RAISE) / p.screenZ >> 12);
            Painter.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /** Speed and clock on the HUD panel; the turn warning and damage in the two lines above it. */
    private static void drawHud(RaceCar car) {
        // The HUD sits above the pause icon's height.
        int bottom = Game.screenHeight - dormerix.system.Assets.pauseIcon.getHeight();
        int line = Game.font.getHeight();
        Painter.drawSprite(hudPanel, 0, bottom, Graphics.BOTTOM | Graphics.LEFT);
        Painter.setColor(0xFFFFFF);
        // Rounds up, so 1 ms left still shows 1 second.
        long seconds = (timeLeft + 999L) / 1000L;
        Painter.drawString("SPD " + (car.speed >> 12), 2, bottom, Graphics.BOTTOM | Graphics.LEFT);
        Painter.drawString((world.state == 2 ? "OVER " : "TIME ") + seconds, Game.screenWidth - 2, bottom, Graphics.BOTTOM | Graphics.RIGHT);
        Painter.setColor(0xFFFF00);
        if (turnWarning != 0 && Game.getTime() < turnWarningUntil) {
            // -2 and -1 are left turns, 1 a right turn, any other value the sharp right.
            String arrow = turnWarning == -2 ? "<< TURN" : turnWarning == -1 ? "< TURN" : turnWarning == 1 ? "TURN >" : "TURN >>";
            Painter.drawString(arrow, Game.screenWidth / 2, bottom - hudPanel.getHeight() - line, Graphics.HCENTER | Graphics.BOTTOM);
        }
        Painter.drawString("DMG " + damage.getTotalDamage(), Game.screenWidth / 2, bottom - hudPanel.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
    }
}
