package dormerix.track;

import static org.junit.Assert.*;

import java.io.*;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

import dormerix.TestDevice;
import dormerix.gfx.Painter;
import dormerix.gfx.Sprite;
import dormerix.system.GameCanvas;
import dormerix.util.RandomUtil;

/** The track model's rules: building, locating, viewing, checkpoints, placing objects, and the maths. */
public class TrackRulesTest {
    /**
     * The first checkpoint's time of 60 stays at every difficulty; the other times come from the
     * difficulty.
     */
    private static final String[] PARAMS = {"ChP_Dist_1", "500", "ChP_Time_1", "60", "ChP_Dist_2", "2500",
        "ChP_Time_2", "1", "ChP_Dist_3", "5000", "ChP_Time_3", "2", "ChP_Dist_4", "7500", "ChP_Time_4", "3",
        "ChP_Dist_5", "9000", "ChP_Time_5", "4"};
    private final FixedVector3 pos = new FixedVector3();
    private final FixedVector2 dir = new FixedVector2();

    @BeforeClass
    public static void device() {
        TestDevice.init();
    }

    /** A fresh world holding the working loop, its two long straights `straight` units each. */
    private static Track load(int straight) throws IOException {
        // Kind 1 is an arc. The straights climb 100 and later drop 100, so the loop ends level.
        return load(new int[][] {{0, straight, 0, 100, 0}, {1, 1200, 88, 0, 0}, {0, 1000, 0, 0, 0},
            {1, 1200, 88, 0, 0}, {0, straight, 0, -100, 0}, {2, 0, 0, 0, 16}});
    }

    /** A fresh world holding a track of these pieces: kind, length, angle, height, offset. */
    private static Track load(int[][] p) throws IOException {
        GameCanvas.screenWidth = 176;
        GameCanvas.screenHeight = 220;
        // Seeded so RaceEngine.init picks the same spawner and rain on every load.
        RandomUtil.setSeed(7);
        RaceEngine.init();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // Track format: a count byte, then per piece a kind byte and four ints.
        o.writeByte(p.length);
        for (int[] q : p) {
            o.writeByte(q[0]);
            for (int i = 1; i < 5; i++) o.writeInt(q[i]);
        }
        Track t = GameplayState.instance.getLevel();
        t.deserialize(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        return t;
    }

    private static StringTable read(StringTable t, String... kv) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // Table format: an int pair count, then each string as an int length and its bytes.
        o.writeInt(kv.length / 2);
        for (String s : kv) {
            o.writeInt(s.length());
            o.writeBytes(s);
        }
        t.readEntries(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        return t;
    }

    /** The objects of all the track's pieces, in track order. */
    private static List<TrackObject> objects(Track t) {
        List<TrackPiece> pieces = new ArrayList<TrackPiece>();
        TrackSegment s = t.head;
        do {
            // A piece spans several consecutive segments, so each is collected once, in track
            // order.
            if (!pieces.contains(s.piece)) pieces.add(s.piece);
            s = s.next;
        } while (s != t.head);
        List<TrackObject> r = new ArrayList<TrackObject>();
        for (TrackPiece p : pieces) for (int i = 0; i < p.objectCount(); i++) r.add(p.objectAt(i));
        return r;
    }

    /** A segment at x, y, z both in the world and on screen, z also its distance. */
    private static TrackSegment seg(long x, long y, long z) {
        TrackSegment s = new TrackSegment();
        s.posX = s.screenX = x;
        s.posY = s.screenY = y;
        s.posZ = s.screenZ = s.dist = z;
        return s;
    }

    private static TrackSegment chain(TrackSegment... s) {
        for (int i = 1; i < s.length; i++) {
            s[i - 1].next = s[i];
            s[i].prev = s[i - 1];
        }
        return s[0];
    }

    private static FixedVector2 v(long x, long y) {
        FixedVector2 r = new FixedVector2();
        r.x = x;
        r.y = y;
        return r;
    }

    @Test
    public void trackClosesItsLoopAndLocatesSamplesAndViews() throws IOException {
        Track t = load(3000);
        // the loop closes, every factor is within 0..2048 and the arcs slow the car
        assertNotNull(t.head.prev);
        assertTrue(t.trackLength > 0);
        TrackSegment s = t.head;
        int n = 0;
        boolean turns = false;
        do {
            assertTrue(s.speed >= 0 && s.speed <= 2048);
            turns |= s.piece.kind == TrackPiece.TYPE_ARC && s.speed > 0;
            s = s.next;
        } while (s != t.head && ++n < 10000);
        assertSame(t.head, s);
        assertTrue(turns);
        // a climb along X, after a right angle, slows the car as the same climb along Z does
        Track x = load(new int[][] {{0, 1000, 0, 100, 0}, {1, 1200, 90, 0, 0}, {0, 1000, 0, 100, 0}, {2, 0, 0, 0, 16}});
        List<Long> alongZ = new ArrayList<Long>(), alongX = new ArrayList<Long>();
        for (s = x.head.next; s != x.head; s = s.next) {
            // Only segments inside a straight count; its last segment, whose next is on another
            // piece, is skipped.
            if (s.piece.kind == 0 && s.next.piece == s.piece)
                (s.piece == x.head.piece ? alongZ : alongX).add(s.speed);
        }
        assertTrue(alongZ.size() > 2);
        assertEquals(alongZ.size(), alongX.size());
        for (int i = 0; i < alongZ.size(); i++) assertEquals(alongZ.get(i), alongX.get(i), 20);

        // the first straight runs along +Z from the origin; offset 1 moves x by 190
        assertNotNull(t.locate(1000L << 12, 0, null, pos, dir));
        assertEquals(0, pos.x);
        // Within 8192 (2 units), since locate steps between segments.
        assertEquals(1000L << 12, pos.z, 8192);
        t.locate(1000L << 12, 1, null, pos, dir);
        assertEquals(190, pos.x);

        // e ends the first straight, where the first arc (88 degrees, 1200 long) begins
        TrackSegment e = t.head;
        while (e.next.piece == t.head.piece) e = e.next;
        // sampleSpeed: the 2D point and the average factor of four segments (where the arc begins)
        TrackSegment at = t.locate(e.dist - 4096, 0, null, pos, dir);
        FixedVector2 pt = new FixedVector2();
        // Integer mean of the segment at the point and the three after it.
        long avg = (at.speed + at.next.speed + at.next.next.speed + at.next.next.next.speed) / 4;
        assertEquals(avg, t.sampleSpeed(e.dist - 4096, 0, null, pt, dir));
        assertEquals(pos.x, pt.x, 4);
        assertEquals(pos.z, pt.y, 4096); // locate steps along the slope, sampleSpeed on the ground
        // before the head (a list with no prev): locate gives null, sampleSpeed 4096
        Track open = new Track();
        open.head = chain(seg(0, 0, 0), seg(0, 0, 100L << 12), seg(0, 0, 200L << 12));
        assertNull(open.locate(-4096, 0, null, pos, dir));
        assertEquals(4096, open.sampleSpeed(-4096, 0, null, pt, dir));

        // the arc flags 2 at 599.7 units before it, going past that point only
        long b = e.dist - 2456400L;
        assertEquals(2, t.sectorFlag(b - 4096, b + 4096));
        assertEquals(0, t.sectorFlag(b + 4096, b + 8192));
        assertEquals(0, t.sectorFlag(b - 8192, b - 4096));
        // A reversed range flags nothing, though it spans the point.
        assertEquals(0, t.sectorFlag(b + 4096, b - 4096));

        // the view at 0: segments ahead lie in front; a downward ray hits the road on the ray
        TrackSegment view = t.buildView(0, 0, null, RaceCamera.FAR_DEPTH, new FixedVector2(), new TrackObject[0], 0);
        // Every segment within the first 800 units lies in front of the camera.
        for (TrackSegment a = t.head.next; a.dist < 800L << 12; a = a.next) assertTrue(a.screenZ > 0);
        long depth = t.rayHit(0, 0, -10L << 12, 100L << 12, view);
        // A ray sloping down 10 per 100 meets the road; the hit point's out.y is about -depth/10,
        // the ray's own height there.
        assertTrue(depth > 0 && depth < 100L << 12);
        FixedVector2 out = new FixedVector2();
        TrackSegment f = Track.findSegment(depth, view, out);
        assertTrue(f.screenZ <= depth && f.next.screenZ > depth);
        assertEquals(-depth / 10, out.y, 400);
        // a steep upward ray never meets the road
        assertEquals(-4096, t.rayHit(0, 0, 100L << 12, 100L << 12, view));

        // findSegment interpolates: aZ=0, bZ=100, dist=25 gives 0.75*a + 0.25*b
        TrackSegment a = chain(seg(4L << 12, 2L << 12, 0), seg(8L << 12, 6L << 12, 100L << 12));
        assertSame(a, Track.findSegment(25L << 12, a, out));
        // x = 4 + 0.25 * (8 - 4) = 5; y = 2 + 0.25 * (6 - 2) = 3.
        assertEquals(5L << 12, out.x);
        assertEquals(3L << 12, out.y);
        // and gives up after 60 segments short of the depth
        TrackSegment[] row = new TrackSegment[70];
        for (int i = 0; i < row.length; i++) row[i] = seg(0, 0, (long)i << 12);
        chain(row);
        assertNotNull(Track.findSegment(59L << 12, row[0], out));
        // Depth 59 is reached within 60 segments of row[0], but 65 is not, so null.
        assertNull(Track.findSegment(65L << 12, row[0], out));
    }

    @Test
    public void checkpointsComeFromTheMissionParams() throws IOException {
        Track t = load(3000);
        StringTable params = read(new StringTable(), PARAMS);
        assertEquals("2500", params.lookup("ChP_Dist_2"));
        // A missing key gives the empty string, not null.
        assertEquals("", params.lookup("ChP_Dist_6"));
        // slots 1..4 get the difficulty's times
        int[] difficulty = {0, 2, 11};
        int[][] times = {{60, 45, 45, 50, 45}, {60, 38, 38, 32, 38}, {60, 39, 44, 34, 35}};
        try {
            for (int k = 0; k < difficulty.length; k++) {
                GameSettings.difficulty = difficulty[k];
                t.loadCheckpoints(params);
                assertArrayEquals(new int[] {500, 2500, 5000, 7500, 9000}, t.checkpointDist);
                assertArrayEquals(times[k], t.checkpointTime);
            }
        } finally {
            // difficulty is static; it is put back so later tests see 0.
            GameSettings.difficulty = 0;
        }
        // readEntries replaces the entries; with no ChP params there are the two defaults
        read(params);
        assertEquals("", params.lookup("ChP_Dist_1"));
        t.loadCheckpoints(params);
        // The defaults are 500 and 3000 short of the lap in units, both with the time 99999999.
        assertArrayEquals(new int[] {500, (int)(t.trackLength / 4096) - 3000}, t.checkpointDist);
        assertArrayEquals(new int[] {99999999, 99999999}, t.checkpointTime);
    }

    @Test
    public void stonesLieAlternatelyBesideTheRoad() throws IOException {
        // Long straights so that many stones fit in the lap.
        Track t = load(20000);
        RandomUtil.setSeed(3);
        // Each stone is a signed distance: the sign gives the side, and 1000000 ends the list.
        t.generateObjects(0);
        assertEquals(0, t.stoneCount);
        int n = 0;
        while (t.stoneX[n] != 1000000) n++;
        assertTrue(n > 3);
        boolean left = false, right = false;
        for (int i = 0; i < n; i++) {
            left |= t.stoneX[i] < 0;
            right |= t.stoneX[i] > 0;
            if (i > 0) {
                int gap = Math.abs(t.stoneX[i]) - Math.abs(t.stoneX[i - 1]);
                // Successive stones lie 550 to 1099 units apart.
                assertTrue(gap >= 550 && gap < 1100);
            }
        }
        assertTrue(left && right);
        // The last stone still lies within the lap.
        assertTrue(Math.abs(t.stoneX[n - 1]) <= t.trackLength >> 12);
        // each stone is on the track's pieces, at its distance, 1900 to its side
        List<TrackObject> stones = objects(t);
        assertEquals(n, stones.size());
        for (int i = 0; i < n; i++) {
            TrackObject o = stones.get(i);
            assertEquals((long)Math.abs(t.stoneX[i]) << 12, o.time);
            t.locate(o.time, t.stoneX[i] > 0 ? 1900 : -1900, null, pos, dir);
            assertEquals(pos.x, o.posX);
            assertEquals(pos.z, o.posZ);
        }
    }

    private void placed(Track t, List<TrackObject> l, int dist, long offset, int width, int kind) {
        t.locate((long)dist << 12, offset, null, pos, dir);
        for (TrackObject o : l)
            if (o.posX == pos.x && o.posZ == pos.z && o.width == (long)width << 12 && o.kind == kind) return;
        fail("nothing of width " + width + " at " + dist + ", " + offset);
    }

    private static void widths(List<TrackObject> l, int... w) {
        for (int x : w) {
            boolean found = false;
            for (TrackObject o : l) found |= o.width == (long)x << 12;
            assertTrue("width " + x, found);
        }
    }

    @Test
    public void spawnersPlaceMarkersAndRoadsideObjects() throws IOException {
        for (int k = 0; k < 2; k++) {
            Track t = load(20000);
            t.loadCheckpoints(read(new StringTable(), PARAMS));
            SpawnPattern sp = k == 0 ? new TrackSpawnerA() : new TrackSpawnerB();
            sp.buildStartSegments();
            // start (type 1) at 500; 24 right and 23 left at the middle checkpoints; type 1 at the last
            List<TrackObject> start = objects(t);
            // Start and last markers plus a left and a right at each of 3 middle checkpoints: 2 +
            // 6 = 8.
            assertEquals(8, start.size());
            placed(t, start, 500, 0, 206, 2);
            for (int i = 1; i < 4; i++) {
                placed(t, start, t.checkpointDist[i], 4300, 34, 2);
                placed(t, start, t.checkpointDist[i], -4300, 34, 0);
            }
            placed(t, start, 9000, 0, 206, 2);

            sp.buildMidSegments();
            List<TrackObject> mid = objects(t);
            mid.removeAll(start);
            // A: 21, and 27, 28, 29 (the far loop's three branches); B: 21, and 34, 33, 44
            if (k == 0) widths(mid, 187, 93, 54, 50);
            else widths(mid, 187, 80, 50, 82);

            sp.buildEndSegments();
            List<TrackObject> end = objects(t);
            end.removeAll(start);
            end.removeAll(mid);
            // A: 30, 42, 28, 43; B: 31, 32
            if (k == 0) widths(end, 45, 160, 54, 101);
            else widths(end, 83, 82);

            // a view over the whole lap hands back the level's own objects first, then all placed
            TrackObject own = new TrackObject();
            // A range of trackLength covers the whole lap. The passed-in objects come first in
            // visibleObjects.
            t.buildView(0, 0, null, t.trackLength, new FixedVector2(), new TrackObject[] {own}, 1);
            assertSame(own, t.visibleObjects.elementAt(0));
            assertTrue(t.visibleObjects.containsAll(objects(t)));
        }
    }

    @Test
    public void trackObjectsTakeTheirSizesFromTablesAndStream() throws IOException {
        load(3000);
        // Set below the maximum so that create can be seen raising it.
        Sprite.frameCount = 2;
        // type 1: 206 x 89, flagged, so kind 2; frame count forced to the maximum
        TrackObject o = TrackObject.create(1, 0, 0, 0);
        assertEquals(206L << 12, o.width);
        assertEquals(89L << 12, o.height);
        assertEquals(2, o.kind);
        assertEquals(Sprite.frameCountMax, Sprite.frameCount);
        assertNotNull(o.sprite);
        // type 28: 54 x 50, not flagged
        o = TrackObject.create(28, 0, 0, 0);
        assertEquals(54L << 12, o.width);
        assertEquals(50L << 12, o.height);
        assertEquals(0, o.kind);

        // name, then x, z, width, height, y, type id, kind: two objects in a row
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        String[] names = {"gameplay/tree.png", "gameplay/house.png"};
        // The last int is the kind: 3 reads back as kind 2, and 0 as 0.
        int[][] ints = {{10, 20, 30, 40, 5, 7, 3}, {1, 2, 3, 4, 5, 6, 0}};
        for (int i = 0; i < 2; i++) {
            d.writeInt(names[i].length());
            d.writeBytes(names[i]);
            for (int x : ints[i]) d.writeInt(x);
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
        TrackObject r = new TrackObject();
        r.readFrom(in);
        assertEquals(10L << 12, r.posX);
        assertEquals(20L << 12, r.posZ);
        assertEquals(30L << 12, r.width);
        assertEquals(40L << 12, r.height);
        assertEquals(5L << 12, r.posY);
        assertEquals(7, r.typeId);
        assertEquals(2, r.kind);
        assertNotNull(r.sprite);
        r = new TrackObject();
        r.readFrom(in);
        assertEquals(6, r.typeId);
        assertEquals(0, r.kind);
        // The two reads consume exactly what was written.
        assertEquals(0, in.available());
    }

    @Test
    public void damageStopsAtTwentyOnePerPart() {
        CarDamage d = new CarDamage();
        // 30 hits on part 0 stop at 21.
        for (int i = 0; i < 30; i++) d.addDamage(0);
        assertEquals(21, d.getTotalDamage());
        for (int p = 1; p < 4; p++) for (int i = 0; i < 30; i++) d.addDamage(p);
        // Four parts at 21 each make 84.
        assertEquals(84, d.getTotalDamage());
        d.resetDamage();
        assertEquals(0, d.getTotalDamage());
    }

    @Test
    public void careerPlacesShareTiesAndTiersUnlockCars() {
        // equal scores share a place; past third is 3
        int[][] scores = {{0, 0, 0, 0, 0, 0}, {5, 9, 9, 1, 0, 0}, {7, 9, 7, 0, 0, 0}, {3, 9, 7, 3, 0, 0},
            {1, 9, 7, 5, 0, 0}, {3, 9, 9, 7, 7, 5}};
        // The place is how many distinct scores beat scores[0], at most 3. In {5,9,9,1} the two 9s
        // share, giving 1.
        int[] place = {0, 1, 1, 2, 3, 3};
        int[] tiers = {0, 1, 2, 7};
        int[] upTo = {2, 3, 4, 2};
        try {
            for (int k = 0; k < scores.length; k++) {
                System.arraycopy(scores[k], 0, CareerData.scores, 0, 6);
                assertEquals(place[k], CareerData.getLeaderIndex());
            }
            for (int k = 0; k < tiers.length; k++) {
                CareerData.startNewGame();
                CareerData.tier = tiers[k];
                CareerData.unlockByTier();
                // Tier 0 unlocks cars 0 to 2, tier 1 up to 3, tier 2 up to 4, and tier 7 only up
                // to 2.
                for (int c = 0; c < 10; c++) assertEquals("tier " + tiers[k] + " car " + c, c <= upTo[k], CareerData.isUnlocked(c));
            }
        } finally {
            CareerData.tier = 0;
            // The statics are restored so later tests start from a new game.
            CareerData.startNewGame();
        }
    }

    @Test
    public void fixedPointMaths() {
        assertEquals(0, FixedVector2.heading(v(0, 4096)));
        // Headings in 20.12 degrees, from +Y toward +X: 90 * 4096 = 368640.
        assertEquals(368640, FixedVector2.heading(v(4096, 0)));
        assertEquals(737280, FixedVector2.heading(v(0, -4096)));
        assertEquals(1105920, FixedVector2.heading(v(-4096, 0)));
        // A zero vector gives -12288000, which is -3000 * 4096.
        assertEquals(-12288000, FixedVector2.heading(v(0, 0)));

        Matrix2 m = new Matrix2();
        FixedVector2 out = new FixedVector2();
        // 90 degrees turns +X onto +Y, and -90 turns it onto -Y.
        m.setRotation(90L * 4096);
        m.transform(v(4096, 0), out);
        assertEquals(0, out.x);
        assertEquals(4096, out.y);
        m.setRotation(-90L * 4096);
        m.transform(v(4096, 0), out);
        assertEquals(0, out.x);
        assertEquals(-4096, out.y);
        // the inverse of a direction turns it onto +Y
        for (FixedVector2 d : new FixedVector2[] {v(2896, 2896), v(0, -4096), v(-4096, 0)}) {
            Matrix2.invert(d, m);
            m.transform(d, out);
            assertEquals(0, out.x, 8);
            assertEquals(4096, out.y, 8);
        }
        // a direction too short to normalize gives the identity
        Matrix2.invert(v(1, 0), m);
        m.transform(v(4096, 8192), out);
        assertEquals(4096, out.x);
        assertEquals(8192, out.y);

        assertEquals(4096, MathTables.sqrt(4096));
        // Works in 20.12: sqrt(4.0) = 2.0, so 16384 gives 8192.
        assertEquals(8192, MathTables.sqrt(4 * 4096));
        assertEquals(0, MathTables.arcCos(4096));
        assertEquals(368640, MathTables.arcCos(0));
        assertEquals(737280, MathTables.arcCos(-4096));
        // arcCos(0.5) is 60 degrees, within 410, about 0.1 degree in 20.12.
        assertEquals(60 * 4096, MathTables.arcCos(2048), 410);
        assertEquals(248914, MathTables.arcCos(2000), 410); // 60.77 degrees, between table entries
        // The tables are indexed in whole degrees and hold 20.12 values.
        assertEquals(4096, MathTables.sinTable[90]);
        assertEquals(2048, MathTables.sinTable[30]);
        assertEquals(4096, MathTables.cosTable[0]);
        assertEquals(-4096, MathTables.cosTable[180]);
        assertEquals(2048, MathTables.cosTable[60]);
    }

    private static int rgb(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    @Test
    public void gradientDrawsRowImagesOrSolidLines() throws IOException {
        load(3000);
        GradientRenderer g = GameplayState.instance.gradient;
        int red = 0xFF0000, blue = 0x0000FF, white = 0xFFFFFF;
        Image src = Image.createRGBImage(new int[] {red, red, red, red, blue, blue, blue, blue}, 4, 2, false);
        Image img = Image.createImage(300, 8);
        Painter.setGraphics(img.getGraphics());
        // scaleAt(64) * 2 / 4096 is 128 px, so a strip centred on 100 starts at 36; it is 200 px
        g.quality = 0;
        g.captureSource(src);
        g.build(2, new long[] {409600}, 1);
        g.draw(0, 64, 100, 1, 3072); // frame 3 of 4: row 1
        g.draw(0, 64, 100, 2, 2048); // frame 2: row 0
        // A new mutable image is white, so white at 35 and 236 bounds the 200-pixel strip from 36
        // to 235.
        assertEquals(white, rgb(img, 35, 1));
        assertEquals(blue, rgb(img, 36, 1));
        assertEquals(blue, rgb(img, 235, 1));
        assertEquals(white, rgb(img, 236, 1));
        assertEquals(red, rgb(img, 36, 2));
        // quality 1: rotation % 128 > 64 draws row 0, otherwise row 1
        g.quality = 1;
        g.captureSource(src);
        g.build(2, new long[] {409600}, 1);
        g.draw(0, 64, 100, 3, 100);
        g.draw(0, 64, 100, 4, 10);
        // 100 % 128 = 100 > 64 gives row 0 (red); 10 gives row 1 (blue).
        assertEquals(red, rgb(img, 100, 3));
        assertEquals(blue, rgb(img, 100, 4));
        // quality 2: lines from shadow (index 0) toward light, both dimmed to 90%
        g.quality = 2;
        g.lightR = 200; g.lightG = 100; g.lightB = 50;
        g.shadowR = 100; g.shadowG = 200; g.shadowB = 0;
        g.build(2, new long[] {409600, 409600}, 2);
        g.draw(0, 64, 100, 5, 0);
        g.draw(1, 64, 100, 6, 0);
        assertEquals(white, rgb(img, 35, 5));
        // 90% of the shadow (100, 200, 0) is (90, 180, 0).
        assertEquals(90 << 16 | 180 << 8, rgb(img, 36, 5));
        assertEquals(90 << 16 | 180 << 8, rgb(img, 164, 5));
        assertEquals(white, rgb(img, 165, 5));
        assertEquals(112 << 16 | 157 << 8 | 11, rgb(img, 100, 6));
    }
}
