/*
 * Builds a closed 3D race track from deserialized pieces and answers position, speed and view
 * queries on it. Coordinates are in 4096ths of a unit, and angles are in 4096ths of a degree, so a
 * full turn is 1474560. deserialize reads the pieces, and buildFromPieces turns straights, arcs
 * and Bezier closing curves into a doubly linked chain of TrackSegment nodes through
 * appendSegment, until an arc or curve links the tail back to head. computeVelocityFactors then
 * gives each node a speed factor and sets three quarter markers, which locate and sampleSpeed use
 * as search starts. buildView writes camera-space screenX/Y/Z onto segments and objects, and
 * findSegment and rayHit read those values, so they depend on an earlier buildView.
 */
package dormerix.track;

import dormerix.util.RandomUtil;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds one built track plus scratch vectors and rotations that every locate and buildView call
 * overwrites, so two calls on one instance must not run at the same time.
 */
final class Track {

    public static boolean enabled = false;
    public static int selectedIndex = -1;
    
    /**
     * Pitch of the segment found by the last locate call, folded so that it never exceeds 180
     * degrees (737280); buildView may clamp it before blending it into smoothedPitch.
     */
    private long pitch       = 0L;
    /**
     * 4096000 lies outside any pitch range and marks "no smoothed pitch yet", so the first
     * buildView call takes the raw pitch instead of blending toward it.
     */
    public long  smoothedPitch = 4096000L;
    
    /**
     * Camera position that buildView gets from locate and then raises by 5 units; every
     * camera-space offset is measured from it.
     */
    private FixedVector3    camPos    = new FixedVector3();
    private FixedVector2    segDelta2 = new FixedVector2();
    /**
     * Pieces met by the view walk, in the order first met; buildView clears and refills it on each
     * call.
     */
    private Vector visiblePieces = new Vector(3, 2);
    /**
     * Inverse of the view heading, mapping world XZ offsets onto camera X (sideways) and Z
     * (depth).
     */
    private Matrix2 trackRotation   = new Matrix2();
    private FixedVector2    tmp2      = new FixedVector2();
    private FixedVector2    out2      = new FixedVector2();
    private FixedVector3    segDelta3 = new FixedVector3();
    /**
     * Rotates camera-space (Y, Z) pairs by smoothedPitch to tilt the view.
     */
    private Matrix2 tiltRotation  = new Matrix2();
    /**
     * Straight pieces are cut into 200-unit steps, and the last step is shortened so it ends
     * exactly at the piece length.
     */
    private static long STEP_SIZE  = 200L;

    /**
     * Arcs turn by 8 degrees (8 * 4096) per appended segment.
     */
    private static long ANGLE_STEP = 32768L;

    /**
     * Set by setSectorLength from the last checkpoint distance, in 4096ths.
     */
    public long sectorLength      = 0L;
    public int checkpointCount   = 0;
    /**
     * Checkpoint distances in whole units, parallel to checkpointTime.
     */
    public int[] checkpointDist   = null;
    public int[] checkpointTime   = null;
    /**
     * One entry per arc piece: the track length already built when that arc starts, minus 600
     * units (2456400).
     */
    private long[] boundaries       = null;
    /**
     * Parallel to boundaries: the sign follows the arc angle (a zero angle gives -1), 1 marks a
     * gentle or short arc and 2 a sharp long one.
     */
    private int[] boundaryFlags    = null;
    private int boundaryCount    = 0;
    public int stoneCount       = 0;
    /**
     * Up to 900 stones, each stored as its distance in whole units and made negative when the
     * stone lies on the negative offset side; 1000000 marks an unused slot.
     */
    public int[] stoneX          = new int[900];
    /**
     * One third and two thirds of sectorLength.
     */
    public long[] sectorBounds    = new long[2];    
    /**
     * First node of the chain, at the origin with dist 0; once built, the last node links back to
     * it through next and prev.
     */
    public TrackSegment head;
    /**
     * Set three nodes before the first node past a quarter of trackLength, as are halfStart and
     * threeQuarterStart for their fractions; these let searches skip most of the ring.
     */
    private TrackSegment quarterStart;
    private TrackSegment halfStart;
    private TrackSegment threeQuarterStart;
    /**
     * Distance along the chain in 4096ths; once the ring is closed it includes the final
     * tail-to-head gap.
     */
    public long trackLength;
    private TrackPiece[] pieces;
    /**
     * Objects projected by the last buildView: the caller's objects first, then those of each
     * visible piece.
     */
    public Vector visibleObjects = new Vector();
    /**
     * Heading from the previous buildView; initStart sets it to -409600, below the -10-unit test
     * in buildView, so the first view after a build does not blend.
     */
    public FixedVector2 cameraDir = new FixedVector2();

    public Track() {
        head = null;
    }

    /**
     * Finds the segment containing distance dist and writes the interpolated 3D position into
     * outPos and the horizontal heading into outDir, both shifted sideways by offset; it also
     * leaves the segment pitch in the pitch field. It returns the segment, or null when the search
     * would have to step back past a node with no prev. A non-null seg is used as the starting
     * hint.
     */
    public final TrackSegment locate(final long dist, final long offset, TrackSegment seg, FixedVector3 outPos, FixedVector2 outDir)
    {
      if (seg == null) {
          // Without a hint, the search starts at the head or at one of the quarter markers, chosen
          // by dist with a 50-unit (204800) margin past each quarter point.
          if (dist < this.trackLength / 4L + 50L * 4096L) {
            seg = this.head;
          } else if (dist < this.trackLength / 2L + 50L * 4096L) {
            seg = this.quarterStart;
          } else if (dist < 3L * this.trackLength / 4L + 50L * 4096L) {
            seg = this.halfStart;
          } else {
            seg = this.threeQuarterStart;
          }
        }
      // The walk moves forward until a node lies past dist and then steps back one. It also stops
      // at the tail, or at the closing link, where next.dist drops to the head's 0.
      while (true)
      {
        if (seg.dist > dist) {
            seg = seg.prev;
            break;
          }

        if ((seg.next == null) || (seg.next.dist <= seg.dist)) {
          break;
        }
        seg = seg.next;
      }

      if (seg == null) {
        return null;
      }

      // dist accumulates 3D chord lengths, so stepping t along the unit 3D direction lands on the
      // chord; for example, t = 8192 (2 units) on a segment heading straight along +Z gives z =
      // seg.posZ + 8192.
      long t     = dist - seg.dist;
      segDelta3.x = seg.next.posX - seg.posX;
      segDelta3.y = seg.next.posY - seg.posY;
      segDelta3.z = seg.next.posZ - seg.posZ;
      segDelta3.normalize();

      outPos.x = seg.posX + t * segDelta3.x / 4096L;
      outPos.y = seg.posY + t * segDelta3.y / 4096L;
      outPos.z = seg.posZ + t * segDelta3.z / 4096L;

      // Only x and z are used here, so outDir is a horizontal heading and ignores the slope.
      outDir.x        = seg.next.posX - seg.posX;
      outDir.y        = seg.next.posZ - seg.posZ;
      outDir.normalize();
      // Pairs run length with rise to give the pitch of this segment.
      this.segDelta2.y = Math.abs(seg.next.dist - seg.dist);
      this.segDelta2.x = seg.next.posY - seg.posY;
      this.segDelta2.normalize();

      // The heading of the (rise, run) vector is offset by 49152 and then folded into the signed
      // range: for example, 1400000 becomes -74560.
      this.pitch = (FixedVector2.heading(this.segDelta2) - 49152L);
      if (this.pitch > 737280L) {
        this.pitch -= 1474560L;
      }

      // The shift runs along (dir.y, -dir.x), at right angles to the heading in XZ; for a heading
      // of +Z (0, 4096) and an offset of 1900, x grows by 1900 * 190 = 361000 (about 88 units) and
      // z is unchanged.
      outPos.x += offset * 190L * outDir.y / 4096L;
      outPos.z += offset * 190L * -outDir.x / 4096L;
      return seg;
    }

    /**
     * Positions the camera at dist and offset, then projects visible segments and objects into
     * camera space: screenX/Y/Z for segments and objects. The pitch is
     * smoothed over time. Returns null when locate fails.
     */
    public final TrackSegment buildView(long dist, long offset, TrackSegment first, long maxDist,
        FixedVector2 direction, TrackObject[] objs, int objCount)
    {
      TrackSegment seg;
      if ((seg = this.locate(dist, offset, null, this.camPos, direction)) == null) {
        return null;
      }

      // The first view after construction adopts the raw pitch, because 4096000 cannot arise from
      // the blend below.
      if (this.smoothedPitch == 4096000L)
        this.smoothedPitch = this.pitch;
      else {
        // Folds the stored pitch into a signed range so the difference below is not distorted by
        // wrap-around.
        if (this.smoothedPitch > 737280L) {
          this.smoothedPitch -= 1474560L;
        }
        // Caps the change toward the new pitch at 12 degrees (49152) per call.
        if (Math.abs(this.smoothedPitch - this.pitch) > 49152L) {
          if (this.pitch > this.smoothedPitch)
            this.pitch = (this.smoothedPitch + 49152L);
          else {
            this.pitch = (this.smoothedPitch - 49152L);
          }
        }
        // The new value is three parts old to one part new: from 0 toward a pitch of 20 degrees,
        // the cap gives 49152, and (0 * 3 + 49152) / 4 = 12288, which is 3 degrees.
        this.smoothedPitch = ((this.smoothedPitch * 3L + this.pitch) / 4L);
        // Wraps the blend back into 0 up to 360 degrees; two passes cover results up to two turns
        // out of range.
        if (this.smoothedPitch < 0L) {
          this.smoothedPitch += 1474560L;
          if (this.smoothedPitch < 0L)
            this.smoothedPitch += 1474560L;
        }
        else if (this.smoothedPitch >= 1474560L) {
          this.smoothedPitch -= 1474560L;
          if (this.smoothedPitch >= 1474560L) {
            this.smoothedPitch -= 1474560L;
          }
        }
        // Limits the pitch to between -40 and +30 degrees: values between 180 and 320 degrees pin
        // to 320, and values between 30 and 180 degrees pin to 30.
        if ((this.smoothedPitch > 737280L) && (this.smoothedPitch < 1310720L)) {
          this.smoothedPitch = 1310720L;
        }
        if ((this.smoothedPitch < 737280L) && (this.smoothedPitch > 122880L)) {
          this.smoothedPitch = 122880L;
        }
      }

      // Lifts the camera 5 units above the track.
      this.camPos.y += 5L * 4096L;
      // Averages the new heading with last frame's and renormalizes it, which halves sudden turns;
      // this is skipped while cameraDir still holds the -409600 set by initStart.
      if (this.cameraDir.x > -10L * 4096L) {
        direction.x  = (4096L * direction.x + 4096L * this.cameraDir.x) / 8192L;
        direction.y  = (4096L * direction.y + 4096L * this.cameraDir.y) / 8192L;
        direction.normalize();
      }
      this.cameraDir.x = direction.x;
      this.cameraDir.y = direction.y;

      this.visiblePieces.removeAllElements();
      Matrix2.invert(direction, this.trackRotation);
      // start one segment behind the camera position
      TrackSegment cur = seg;
      if (seg.prev != null) {
        cur = cur.prev;
      }
      this.visiblePieces.addElement(cur.piece);
      TrackPiece lastPiece  = cur.piece;
      TrackSegment lastSeg    = cur;
      long l = 0L;

      // Each segment is moved into camera space in two steps: a heading rotation of its XZ offset,
      // then a pitch tilt of (Y, Z).
      do {
          this.tmp2.x = (cur.posX - this.camPos.x);
          this.tmp2.y = (cur.posZ - this.camPos.z);
          this.trackRotation.transform(this.tmp2, this.out2);

          cur.screenX = this.out2.x;
          cur.screenY = (cur.posY - this.camPos.y);
          cur.screenZ = this.out2.y;

          this.tiltRotation.setRotation(this.smoothedPitch);
          this.tmp2.x = cur.screenY;
          this.tmp2.y = cur.screenZ;
          this.tiltRotation.transform(this.tmp2, this.out2);
          cur.screenY = this.out2.x;
          cur.screenZ = this.out2.y;

          // A piece is recorded only when it differs from the previous segment's piece, so a run
          // of segments from one piece adds that piece once.
          if (cur.piece != lastPiece) {
            this.visiblePieces.addElement(cur.piece);
            lastPiece = cur.piece;
          }
          // Stops once a segment is deeper than maxDist or the walked length l exceeds it; for
          // example, with maxDist at 300 units, l stops the walk after about 300 units of track
          // even if the road bends back toward the camera.
          if ((cur.screenZ > maxDist) || (l > maxDist)) {
            break;
          }
          if (cur.next == null) {
            break;
          }
          // Stops after a full lap of the ring, before reaching the start segment again.
          if (cur.next == lastSeg) {
            break;
          }

          cur = cur.next;
          l += cur.segLen;
      }

      while (true);

      this.visibleObjects.removeAllElements();

      int i;
      for (i = 0; i < objCount; ++i) {
        this.visibleObjects.addElement(objs[i]);
      }

      int j = this.visiblePieces.size();
      for (int k = 0; k < j; ++k) {
        int l2 = ((TrackPiece)this.visiblePieces.elementAt(k)).objectCount();
        for (i = 0; i < l2; ++i) {
          this.visibleObjects.addElement(((TrackPiece)this.visiblePieces.elementAt(k)).objectAt(i));
        }
      }

      i = this.visibleObjects.size();
      for (int k = 0; k < i; ++k) {
        // Objects use the same heading-then-tilt transform as segments, so both share one camera
        // space.
        TrackObject p = (TrackObject)this.visibleObjects.elementAt(k);
        this.tmp2.x = (p.posX - this.camPos.x);
        this.tmp2.y = (p.posZ - this.camPos.z);
        this.trackRotation.transform(this.tmp2, this.out2);

        p.screenX = this.out2.x;
        p.screenY = (p.posY - this.camPos.y);
        p.screenZ = this.out2.y;

        this.tiltRotation.setRotation(this.smoothedPitch);
        this.tmp2.x = p.screenY;
        this.tmp2.y = p.screenZ;
        this.tiltRotation.transform(this.tmp2, this.out2);

        p.screenY = this.out2.x;
        p.screenZ = this.out2.y;
      }

      return seg;
    }

    /**
     * Runs the same segment search as locate, but writes only a 2D point (x, z) with its lateral
     * shift into pt and the horizontal heading into dir. It returns the mean speed factor of the
     * segment and its next three nodes; when the search yields null, pt and dir are left untouched
     * and 4096 is returned.
     */
    public final long sampleSpeed(long dist, long offset, TrackSegment seg, FixedVector2 pt, FixedVector2 dir)
    {
      if (seg == null) {
        if (dist < this.trackLength / 4L + 50L * 4096L) {
          seg = this.head;
        } else if (dist < this.trackLength / 2L + 50L * 4096L) {
          seg = this.quarterStart;
        } else if (dist < 3L * this.trackLength / 4L + 50L * 4096L) {
          seg = this.halfStart;
        } else {
          seg = this.threeQuarterStart;
        }
      }
      while (true) {
        if (seg.dist > dist) {
          seg = seg.prev;
          break;
        }
        if ((seg.next == null) || (seg.next.dist <= seg.dist)) {
          break;
        }
        seg = seg.next;
      }

      if (seg != null) {
        long l   = dist - seg.dist;
        dir.x       = (seg.next.posX - seg.posX);
        dir.y       = (seg.next.posZ - seg.posZ);
        dir.normalize();

        pt.x  = (seg.posX + l * dir.x / 4096L);
        pt.y  = (seg.posZ + l * dir.y / 4096L);

        pt.x += offset * 190L * dir.y / 4096L;
        pt.y += offset * 190L * -dir.x / 4096L;
      }

      // The average reads three successors of seg, which exist on the closed ring; for example,
      // factors 2048, 1024, 0 and 0 average to 768.
      return (seg == null) ? 4096L : (seg.speed + seg.next.speed + seg.next.next.speed + seg.next.next.next.speed) / 4L;
    }

    /**
     * Walks from start to the first node deeper than dist and linearly interpolates the
     * camera-space X and Y at that depth between it and its predecessor, which it returns. It
     * relies on screen values from the last buildView. For example, with depths 100 and 300 and
     * dist 200, out.x = (aX * 100 + bX * 100) / 200, the midpoint.
     */
    public static TrackSegment findSegment(long dist, TrackSegment start, FixedVector2 out)
    {
      TrackSegment p = start;
      int i = 0;
      // Gives up with null after 60 steps, which also prevents an endless walk on the ring.
      while (p.screenZ <= dist) {
        p = p.next;
        if (++i > 60) {
          return null;
        }
      }
      long aX = p.prev.screenX;
      long aY = p.prev.screenY;
      long aZ = p.prev.screenZ;
      long bX = p.screenX;
      long bY = p.screenY;
      long bZ = p.screenZ;

      out.x = ((aX * (bZ - dist) + bX * (dist - aZ)) / (bZ - aZ));
      out.y = ((aY * (bZ - dist) + bY * (dist - aZ)) / (bZ - aZ));
      return p.prev;
    }

    /**
     * Casts a ray in the camera-space (Y, Z) plane from (x0, 0) to (x1, z1) against successive
     * segments. It returns the depth along the ray of the first hit, or -4096 when there is none.
     * The walk starts at start, or at head when start is null.
     */
    final long rayHit(long x0, long z0, long x1, long z1, TrackSegment start)
    {
      TrackSegment p = this.head;
      if (start != null) {
        p = start;
      }
      TrackSegment seg = p;
      long tmin = -4096L;
      while (true) {
        // Only segments with at least one end at or in front of the camera (depth >= 0), and whose
        // depth increases toward next, are tested.
        if (((p.screenZ >= 0L) || (p.next.screenZ >= 0L)) && (p.screenZ < p.next.screenZ)) {
          long x2 = p.screenY;
          long z2 = p.screenZ;
          long x3 = p.next.screenY;
          long z3 = p.next.screenZ;

          // the ray always starts at z = 0
          long a1 = z1;
          // Both lines take the form a*x + b*z + c = 0 with c scaled down by 4096; the ray's c
          // drops its z term because the ray starts at z = 0.
          long b1 = x0 - x1;
          long c1 = -(a1 * x0) / 4096L;

          long a2 = z3 - z2;
          long b2 = x2 - x3;
          long c2 = -(a2 * x2 + b2 * z2) / 4096L;

          // Solves the pair by Cramer's rule; a zero determinant means the lines are parallel, so
          // this segment is skipped.
          long det = (a1 * b2 - a2 * b1) / 4096L;
          if (det != 0L) {
            long px = (-c1 * b2 - -c2 * b1) / det;
            long pz = (a1 * -c2 - a2 * -c1) / det;
            // For a vertical line the x value is exact, so px snaps to it instead of keeping the
            // rounded quotient.
            if (x2 == x3) px = x2;
            if (x0 == x1) px = x0;
            // tmin is the ray parameter in 4096ths, measured along z for a vertical ray and along
            // x otherwise; for a vertical ray hitting at pz = z1 / 2, tmin = 2048 and the return
            // value is 2048 * z1 / 4096 = pz.
            if (Intersections.intersects(x0, 0L, x1, z1, px, pz) &&
                Intersections.intersects(x2, z2, x3, z3, px, pz))
              tmin = (x0 == x1) ? 4096L * pz / z1 : 4096L * (px - x0) / (x1 - x0);
            else
              tmin = -4096L;
            if (tmin >= 0L)
              return 0L + tmin * z1 / 4096L;
          }
        }
        // Gives up once the walk passes 900 units (3686400) of depth.
        if (p.screenZ > 3686400L) {
          return -4096L;
        }
        p = p.next;
        if ((p == null) || (p == seg))
          break;
      }
      return -4096L;
    }

    /**
     * Resets the chain to a single head node at the origin with dist 0 and a speed factor of 4096,
     * zeroes trackLength, and puts cameraDir back to its no-blend marker.
     */
    private void initStart(long x, long y, long z, TrackPiece piece)
    {
      this.head = new TrackSegment();
      this.head.posX  = 0L;
      this.head.posY  = 0L;
      this.head.posZ  = 0L;
      this.head.dist  = 0L;
      this.head.next  = null;
      this.head.prev  = null;
      this.head.piece = piece;
      this.head.speed = 4096L;
      this.trackLength = 0L;
      this.cameraDir.x = -409600L;
      this.cameraDir.y = -409600L;
    }

    /**
     * Counts nodes from head until the chain ends or links back to head, so an empty track gives 0
     * and a closed ring gives each node once.
     */
    private int countSegments()
    {
      if (this.head == null) {
        return 0;
      }
      int n = 1;
      TrackSegment seg = this.head;
      while ((seg.next != null) && (seg.next != this.head)) {
        seg = seg.next;
        n++;
      }
      return n;
    }

    /**
     * Follows next index times from head; it returns null if the open chain ends first, and on a
     * closed ring an index past the end wraps around.
     */
    private TrackSegment segmentAt(int index)
    {
      if (this.head == null) {
        return null;
      }
      TrackSegment p = this.head;
      for (int i = 0; i != index; i++) {
        p = p.next;
        if (p == null) {
          return null;
        }
      }
      return p;
    }

    private TrackSegment lastSegment()
    {
      if (this.head == null) {
        return null;
      }
      TrackSegment p;
      for (p = this.head;
           (p.next != null) && (p.next != this.head);
           p = p.next);
      return p;
    }

    /**
     * Adds a node after the current tail and returns it, setting its dist to the tail's dist plus
     * the 3D step length and moving trackLength to match. The search for the tail stops only at a
     * node with no next, so it needs the chain still open, before buildArc or buildCurve close it.
     */
    private TrackSegment appendSegment(long x, long y, long z)
    {
      if (this.head == null) {
        System.out.println("ERROR: m_pFirstTrackNode is null...");
      }
      TrackSegment last;
      for (last = this.head; last.next != null; last = last.next);
      long dx       = x - last.posX;
      long dy       = y - last.posY;
      long dz       = z - last.posZ;
      // Each squared component is rescaled by 4096 to stay in 4096ths before MathTables.sqrt, so
      // segDist is in the same units as the positions.
      long segDist = MathTables.sqrt(dx * dx / 4096L + dy * dy / 4096L + dz * dz / 4096L);

      last.next       = new TrackSegment();
      last.next.posX  = x;
      last.next.posY  = y;
      last.next.posZ  = z;
      last.next.speed = 4096L;
      last.next.dist  = (last.dist + segDist);
      last.next.segLen = segDist;
      last.next.next  = null;
      last.next.prev  = last;
      this.trackLength = last.next.dist;
      return last.next;
    }

    /**
     * Appends an arc that turns the current heading by angle in 8-degree steps, with a chord of
     * equal length per step and height eased from 0 to height. If a new node lands within 819 of
     * head on all three axes, the ring is closed and the arc ends there.
     */
    private void buildArc(long angle, long length, long height, TrackPiece piece)
    {
        int i;

      // This is the chord length per step, length divided by the number of steps; for a 90-degree
      // arc of 400 units, 4096 * 368640 / 32768 = 46080 (11.25 steps), so absLength = 4096 *
      // 1638400 / 46080 = 145635, about 35.6 units.
      long absLength = MathTables.abs(4096L * length / (4096L * angle / ANGLE_STEP));

      int n = countSegments();
      long h = 0L;
      if (n == 0) {
        initStart(0L, 0L, 0L, piece);
        n = 1;
      }
      // With two or more nodes, the arc continues from the heading of the last two; a lone head
      // node starts at heading 0.
      if (n != 1) {
        TrackSegment a  = segmentAt(n - 2);
        TrackSegment b  = segmentAt(n - 1);

        FixedVector2 dir = new FixedVector2();
        dir.x = (b.posX - a.posX);
        dir.y = (b.posZ - a.posZ);
        dir.normalize();

        h = FixedVector2.heading(dir);
      }
      long startAngle = h;
      long endAngle   = startAngle + angle;

      // a keeps the start height, b is the last segment added
      TrackSegment a = segmentAt(n - 1);
      TrackSegment b = segmentAt(n - 1);

      long t = 0L;
      // h advances by 8 degrees before each node and the loop ends once h passes endAngle, so the
      // 90-degree example adds nodes at 8, 16 and so on up to 88 degrees, 11 in all.
      do {
        t += ANGLE_STEP;

        if (angle > 0L) {
          h += ANGLE_STEP;
          if (h > endAngle) {
            break;
          }
        }

        else {
          h -= ANGLE_STEP;
          if (h < endAngle) {
            break;
          }
        }

        FixedVector2 dir = new FixedVector2();
        // Turns the heading into a whole degree wrapped once into 0 to 359 to index the tables,
        // with x from sine and z from cosine.
        i = (int)(h / 4096L);
        if (i >= 360) i -= 360;
        if (i < 0) i += 360;

        dir.x = MathTables.sinTable[i];
        dir.y = MathTables.cosTable[i];

        // progress is the share of the turn done in 4096ths, and easeCurve turns it into a smooth
        // height offset from a's height.
        long progress = 4096L * t / Math.abs(angle);
        long offset   = easeCurve(progress) * height / 4096L;

        TrackSegment added = appendSegment(b.posX + dir.x * absLength / 4096L,
                          a.posY + offset,
                          b.posZ + dir.y * absLength / 4096L);

        added.piece = piece;
        if ((MathTables.abs(added.posX - this.head.posX) < 819L) &&
            (MathTables.abs(added.posY - this.head.posY) < 819L) &&
            (MathTables.abs(added.posZ - this.head.posZ) < 819L))
        {
          // Closing drops the node just added: its predecessor links straight to head, and
          // trackLength adds that predecessor's 3D distance... measured in XZ only, to head.
          TrackSegment p = added.prev;
          p.next   = this.head;
          this.head.prev = p;

          long dz  = p.posZ - this.head.posZ;
          long dx  = p.posX - this.head.posX;
          long segLen = MathTables.sqrt(dx * dx / 4096L + dz * dz / 4096L);

          this.trackLength = (p.dist + segLen);
          break;
        }

        b = added;
      }

      while (true);
    }

    /**
     * Closes the ring with a cubic Bezier from the last node back to head, sampled at segments
     * equal steps of the curve parameter. It does nothing with fewer than two nodes. The curve
     * ends as soon as a sample comes within 30 horizontal units (122880) of head.
     */
    private void buildCurve(int segments, TrackPiece piece)
    {
      int n = countSegments();
      if (n < 2) {
        return;
      }
      TrackSegment last = lastSegment();

      FixedVector3 p0, m0, controlA, middle, m1, controlB, p1;
      p0 = new FixedVector3();
      p0.x = last.posX;
      p0.y = last.posY;
      p0.z = last.posZ;

      p1 = new FixedVector3();
      p1.x = this.head.posX;
      p1.y = this.head.posY;
      p1.z = this.head.posZ;

      middle = new FixedVector3();
      middle.x = (p1.x - p0.x);
      middle.y = (p1.y - p0.y);
      middle.z = (p1.z - p0.z);
      // normalize returns the length it removed, so chord is the straight-line gap from the last
      // node to head.
      long chord = middle.normalize();

      m0 = new FixedVector3();
      // m0 follows the direction of the final segment, so the curve leaves the last node without a
      // kink.
      m0.x = (p0.x - last.prev.posX);
      m0.y = (p0.y - last.prev.posY);
      m0.z = (p0.z - last.prev.posZ);
      m0.normalize();

      long SMOOTH = 1638L;

      // Each tangent is scaled to 1638/4096, about 0.4 of the chord: for a chord of 40960 (10
      // units), a unit component of 4096 becomes 4096 * 16384 / 4096 / 4096 = 16384, which is 4
      // units.
      m0.x *= SMOOTH * chord / 4096L;
      m0.x /= 4096L;
      m0.y *= SMOOTH * chord / 4096L;
      m0.y /= 4096L;
      m0.z *= SMOOTH * chord / 4096L;
      m0.z /= 4096L;

      controlA = new FixedVector3();
      controlA.x = (p0.x + m0.x);
      controlA.y = (p0.y + m0.y);
      controlA.z = (p0.z + m0.z);

      // m1 points from head.next back to head, so controlB lies behind head and the curve arrives
      // along head's own direction.
      m1 = new FixedVector3();
      m1.x = (p1.x - this.head.next.posX);
      m1.y = (p1.y - this.head.next.posY);
      m1.z = (p1.z - this.head.next.posZ);
      m1.normalize();

      m1.x *= SMOOTH * chord / 4096L;
      m1.x /= 4096L;
      m1.y *= SMOOTH * chord / 4096L;
      m1.y /= 4096L;
      m1.z *= SMOOTH * chord / 4096L;
      m1.z /= 4096L;

      controlB = new FixedVector3();
      controlB.x = (p1.x + m1.x);
      controlB.y = (p1.y + m1.y);
      controlB.z = (p1.z + m1.z);

      // Integer division: segments of 0 throws ArithmeticException, and when segments does not
      // divide 4096 the last sample may fall just short of u = 4096.
      long du = 4096 / segments;

      // cubic Bezier from the last segment back to the head
      for (long u = du; u <= 4096L; u += du)
      {
        // These are the Bernstein weights v^3, 3uv^2, 3u^2v and u^3; a and b carry an extra factor
        // of 4096, which the / 4096 at their use removes, so every term comes out in 4096 times
        // coordinate units.
        long u2 = u * u / 4096L;
        long u3 = u * u2 / 4096L;
        long v  = 4096L - u;
        long v2 = v * v / 4096L;
        long v3 = v * v2 / 4096L;
        long a  = 3L * u * v2;
        long b  = 3L * u2 * v;

        long newX = v3 * p0.x + a * controlA.x / 4096L + b * controlB.x / 4096L + u3 * p1.x;
        long newY = v3 * p0.y + a * controlA.y / 4096L + b * controlB.y / 4096L + u3 * p1.y;
        long newZ = v3 * p0.z + a * controlA.z / 4096L + b * controlB.z / 4096L + u3 * p1.z;

        TrackSegment seg = appendSegment(newX / 4096L,
                                         newY / 4096L,
                                         newZ / 4096L);
        seg.piece = piece;

        long dx = seg.posX - this.head.posX;
        long dz = seg.posZ - this.head.posZ;
        dx = dx * dx / 4096L;
        dz = dz * dz / 4096L;

        long dist = MathTables.sqrt(dx + dz);
        // The sample that reaches the 30-unit radius is dropped: its predecessor links to head,
        // and trackLength and head.segLen take the horizontal gap to head.
        if (dist <= 122880L) {
          TrackSegment p = seg.prev;

          long dz2 = p.posZ - this.head.posZ;
          long dx2 = p.posX - this.head.posX;
          dz2 = dz2 * dz2 / 4096L;
          dx2 = dx2 * dx2 / 4096L;
          long segLen = MathTables.sqrt(dx2 + dz2);
          this.trackLength = (p.dist + segLen);

          p.next      = this.head;
          this.head.prev = p;
          this.head.segLen = segLen;
          return;
        }
      }
    }

    // smooth 0..4096 ramp: 3t^2(1-t) + t^3
    private static long easeCurve(long t)
    {
      // Inputs are clamped to the 0 to 4096 range. For example, t = 1024 gives t2 = 256, t3 = 64
      // and c2 = 3 * 256 * 3072 = 2359296, so (2359296 + 262144) / 4096 = 640, which is 0.15625; t
      // = 2048 maps to 2048.
      if (t <= 0L) return 0L;
      if (t >= 4096L) return 4096L;

      long t2 = t * t / 4096L;
      long t3 = t * t2 / 4096L;

      long a  = 4096L - t;

      long c2 = 3L * t2 * a;

      return (c2 + t3 * 4096L) / 4096L;
    }

    /**
     * Rebuilds the chain from pieces in order: straights (kind 0), arcs and closing curves. It
     * then takes the final trackLength from the tail-to-head link, so one of the arcs or curves
     * must have closed the ring. It ends by computing the speed factors and quarter markers.
     */
    private void buildFromPieces()
    {
      System.out.println("CreateTrackFromPieces...");
      // Room for at most 50 arc pieces per track.
      this.boundaries    = new long[50];
      this.boundaryFlags = new int[50];
      this.boundaryCount = 0;
      this.head          = null;

      int size = this.pieces.length;
      for (int i = 0; i < size; i++) {
        TrackPiece piece = this.pieces[i];
        // A straight rises by height with the same ease as arcs; len of 0 would divide by zero in
        // t below.
        if (piece.kind == 0) {
          long len = piece.length << 12;
          long topHeight = piece.height << 12;

          int n = countSegments();
          if (n == 0) {
            initStart(0L, 0L, 0L, piece);
            n = 1;
          }
          TrackSegment last = lastSegment();
          long baseY = last.posY;
          long stepLen = STEP_SIZE * 4096L;
          long curLen = 0L;

          // As the first piece, a straight runs along +Z at x = 0 from the origin.
          if (n == 1) {
            long t;
            long offset;
            do {
              curLen += stepLen;
              if (curLen > len) {
                curLen = len;
              }
              t = 4096L * curLen / len;
              offset = easeCurve(t) * topHeight / 4096L;
              TrackSegment seg = appendSegment(0L, baseY + offset, curLen);
              seg.piece = piece;
            }
            while (curLen < len);
          }
          else {
            // Later straights continue along the heading of the last two nodes, measured from the
            // fixed node b, so curLen is the distance from the straight's start.
            TrackSegment a  = segmentAt(n - 2);
            TrackSegment b  = segmentAt(n - 1);

            FixedVector2 dir = new FixedVector2();
            dir.x = (b.posX - a.posX);
            dir.y = (b.posZ - a.posZ);
            dir.normalize();

            do {
              curLen += stepLen;
              if (curLen > len) {
                curLen = len;
              }
              long t = 4096L * curLen / len;
              long offset = easeCurve(t) * topHeight / 4096L;

              TrackSegment seg = appendSegment(b.posX + dir.x * curLen / 4096L,
                                               b.posY + offset,
                                               b.posZ + dir.y * curLen / 4096L);
              seg.piece = piece;
            }
            while (curLen < len);
          }
        } else if (piece.kind == TrackPiece.TYPE_ARC) {
          // Records where this arc starts, 600 units early, so sectorFlag can report the turn
          // before it arrives.
          this.boundaries[this.boundaryCount] = (lastSegment().dist - 2456400L);
          // Arcs under 80 degrees, or of 500 units or less, get magnitude 1; the rest get 2.
          if ((Math.abs(piece.angle) < 80) || (piece.length <= 500)) {
            if (piece.angle > 0)
              this.boundaryFlags[this.boundaryCount] = 1;
            else {
              this.boundaryFlags[this.boundaryCount] = -1;
            }
          }
          else if (piece.angle > 0) {
            this.boundaryFlags[this.boundaryCount] = 2;
          } else {
            this.boundaryFlags[this.boundaryCount] = -2;
          }
          this.boundaryCount += 1;

          System.out.println("Now: Length " + piece.length + "   Angle = " + piece.angle + "   Height = " + piece.height);

          buildArc(piece.angle << 12, piece.length << 12, piece.height << 12, piece);
        } else if (piece.kind == TrackPiece.TYPE_SPLINE) {
          // For a spline piece, offset is the number of Bezier samples.
          buildCurve(piece.offset, piece);
        }
      }

      // Recomputes the length over the horizontal gap from head.prev to head, which throws when
      // head.prev is null because no piece closed the ring.
      long dx = this.head.posX - this.head.prev.posX;
      long dz = this.head.posZ - this.head.prev.posZ;
      this.trackLength = (this.head.prev.dist + MathTables.sqrt(dx * dx / 4096L + dz * dz / 4096L));
      System.out.println("CalculateVelocityFactors...");
      computeVelocityFactors();
      System.out.println("...OK");
    }

    /**
     * For example, a sectorLength of 3000 gives bounds of 1000 and 2000.
     */
    private void setSectorLength(long sectorLong)
    {
      this.sectorLength = sectorLong;

      this.sectorBounds[0] = (this.sectorLength / 3L);
      this.sectorBounds[1] = (2L * this.sectorLength / 3L);
    }

    /**
     * Loads checkpoints from ChP_Dist_n and ChP_Time_n entries numbered from 1 and stops at the
     * first empty distance. When none is found, it falls back to two untimed checkpoints. It sets
     * the sector length from the last checkpoint; this uses trackLength, so it needs a built
     * track.
     */
    final void loadCheckpoints(StringTable params)
    {
      int n = 0;
      // When none of the first 1000 lookups is empty, the loop ends without a break and n stays 0,
      // which also selects the fallback.
      for (int i = 0; i < 1000; i++) {
        String sDist = params.lookup("ChP_Dist_" + (i + 1));
        if (sDist.length() == 0) {
          n = i;
          break;
        }
      }
      System.out.println("CreateCheckPointsFromMissionParams: size = " + n);
      if (n == 0) {
        this.checkpointDist = new int[2];
        this.checkpointTime = new int[2];
        this.checkpointDist[0] = 500;
        this.checkpointTime[0] = 99999999;
        // The fallback's final checkpoint lies 3000 units before the track end.
        this.checkpointDist[1] = ((int)(this.trackLength / 4096L) - 3000);
        this.checkpointTime[1] = 99999999;

        setSectorLength(this.checkpointDist[1] << 12);
      } else {
        this.checkpointDist = new int[n];
        this.checkpointTime = new int[n];
        for (int i = 0; i < n; i++) {
          String sDist = params.lookup("ChP_Dist_" + (i + 1));
          // Integer.parseInt throws NumberFormatException on a value that is not a plain integer.
          int d = Integer.parseInt(sDist);
          String sTime = params.lookup("ChP_Time_" + (i + 1));
          int t = Integer.parseInt(sTime);

          System.out.println("CheckPoint: dist = " + d + "  Time = " + t);

          this.checkpointDist[i] = d;
          this.checkpointTime[i] = t;
        }

        // For difficulties 0 to 11, times 1 to 4 are replaced, so those levels need at least five
        // checkpoints or an ArrayIndexOutOfBoundsException follows.
        if (GameSettings.difficulty == 0) {
          this.checkpointTime[1] = 45;
          this.checkpointTime[2] = 45;
          this.checkpointTime[3] = 50;
          this.checkpointTime[4] = 45;
        }
        else if (GameSettings.difficulty == 1) {
          this.checkpointTime[1] = 40;
          this.checkpointTime[2] = 50;
          this.checkpointTime[3] = 45;
          this.checkpointTime[4] = 40;
        } else if (GameSettings.difficulty == 2) {
          this.checkpointTime[1] = 38;
          this.checkpointTime[2] = 38;
          this.checkpointTime[3] = 32;
          this.checkpointTime[4] = 38;
        } else if (GameSettings.difficulty == 3) {
          this.checkpointTime[1] = 37;
          this.checkpointTime[2] = 35;
          this.checkpointTime[3] = 30;
          this.checkpointTime[4] = 39;
        } else if (GameSettings.difficulty == 4) {
          this.checkpointTime[1] = 42;
          this.checkpointTime[2] = 39;
          this.checkpointTime[3] = 40;
          this.checkpointTime[4] = 32;
        } else if (GameSettings.difficulty == 5) {
          this.checkpointTime[1] = 40;
          this.checkpointTime[2] = 37;
          this.checkpointTime[3] = 41;
          this.checkpointTime[4] = 33;
        } else if (GameSettings.difficulty == 6) {
          this.checkpointTime[1] = 39;
          this.checkpointTime[2] = 38;
          this.checkpointTime[3] = 42;
          this.checkpointTime[4] = 44;
        } else if (GameSettings.difficulty == 7) {
          this.checkpointTime[1] = 39;
          this.checkpointTime[2] = 45;
          this.checkpointTime[3] = 37;
          this.checkpointTime[4] = 46;
        } else if (GameSettings.difficulty == 8) {
          this.checkpointTime[1] = 43;
          this.checkpointTime[2] = 37;
          this.checkpointTime[3] = 34;
          this.checkpointTime[4] = 33;
        } else if (GameSettings.difficulty == 9) {
          this.checkpointTime[1] = 38;
          this.checkpointTime[2] = 37;
          this.checkpointTime[3] = 36;
          this.checkpointTime[4] = 37;
        } else if (GameSettings.difficulty == 10) {
          this.checkpointTime[1] = 40;
          this.checkpointTime[2] = 44;
          this.checkpointTime[3] = 34;
          this.checkpointTime[4] = 36;
        } else if (GameSettings.difficulty == 11) {
          this.checkpointTime[1] = 39;
          this.checkpointTime[2] = 44;
          this.checkpointTime[3] = 34;
          this.checkpointTime[4] = 35;
        }

        setSectorLength(this.checkpointDist[(this.checkpointDist.length - 1)] << 12);
      }
    }

    /**
     * Walks the ring once from head, setting the quarter markers and, for every node with both
     * neighbours, a speed factor from 0 to 2048 made of horizontal curvature plus a slope term.
     */
    private void computeVelocityFactors()
    {
      this.quarterStart = null;
      this.halfStart = null;
      this.threeQuarterStart = null;
      TrackSegment p        = this.head;
      while (true) {
        boolean isLast = (p.next == null) || (p.next == this.head);

        // Each marker is placed three nodes before the first node past its fraction of
        // trackLength, so a search starting there begins slightly early.
        if ((this.quarterStart == null) && (p.dist > this.trackLength / 4L)) {
          this.quarterStart = p.prev.prev.prev;
        }
        if ((this.halfStart == null) && (p.dist > this.trackLength / 2L)) {
          this.halfStart = p.prev.prev.prev;
        }
        if ((this.threeQuarterStart == null) && (p.dist > 3L * this.trackLength / 4L)) {
          this.threeQuarterStart = p.prev.prev.prev;
        }
        if ((p.prev != null) && (p.next != null)) {
          FixedVector2 dirPrev = new FixedVector2();
          dirPrev.x = (p.posX - p.prev.posX);
          dirPrev.y = (p.posZ - p.prev.posZ);
          long lp = dirPrev.normalize();

          FixedVector2 dirNext = new FixedVector2();
          dirNext.x = (p.next.posX - p.posX);
          dirNext.y = (p.next.posZ - p.posZ);
          long ln = dirNext.normalize();

          // The dot product of the unit directions in and out gives the turning angle through
          // arcCos; values over 180 degrees are folded back.
          long dot   = (dirPrev.x * dirNext.x + dirPrev.y * dirNext.y) / 4096L;
          long angR  = MathTables.arcCos(dot);
          if (angR > 737280L) {
            angR = (1474560L - angR);
          }
          // curvature: turning angle per unit of length
          angR = (4096L * MathTables.abs(angR) / (ln + lp));

          // angR is the turn per unit length; for example, a 2-degree turn (8192) over segments
          // totalling 40 units (163840) gives 4096 * 8192 / 163840 = 204.
          p.speed = MathTables.abs(angR);
          FixedVector2 gradNo = new FixedVector2();
          // The run is the segment's length on the ground, whichever way it heads.
          gradNo.y = ln;
          gradNo.x = (p.next.posY - p.posY);
          gradNo.normalize();
          long headGrad = FixedVector2.heading(gradNo);
          // The slope heading is folded above 200 degrees into negative values; positive results
          // add one 180th and others add one 120th.
          if (headGrad > 819200L)
            headGrad -= 1474560L;
          if (headGrad > 0L)
            p.speed += headGrad / 180L;
          else {
            p.speed += headGrad / 120L;
          }
          // Scaling by 2/3 and clamping to 0 to 2048 gives, for the 204 above on level ground,
          // 136.
          p.speed <<= 1;
          p.speed /= 3L;
          if (p.speed > 2048L)
            p.speed = 2048L;
          if (p.speed < 0L) {
            p.speed = 0L;
          }
        }

        if (isLast) {
          return;
        }

        p = p.next;
      }
    }

    /**
     * Scatters stones from 1000 to 1999 units in, then every 550 to 1099 units until trackLength,
     * each on a randomly chosen side at offset 1900. Each is placed through locate and attached to
     * the piece of its segment, and its distance is logged in stoneX. The level argument is not
     * read.
     */
    public final void generateObjects(int level)
    {
      FixedVector3 pos        = new FixedVector3();
      FixedVector2 dir        = new FixedVector2();
      System.out.println("Start generating stones");
      // Marks every slot unused before filling.
      for (int i = 0; i < this.stoneX.length; i++) {
        this.stoneX[i] = 1000000;
      }
      this.stoneCount = 0;
      // << binds looser than +, so the shift scales the whole sum 1000 + nextInt() % 1000 into
      // 4096ths.
      long z = 1000 + RandomUtil.nextInt() % 1000 << 12;
      do {
        long x;
        // A remainder above 50 puts the stone at -1900, so slightly less than half of the stones
        // land on the negative side.
        if (MathTables.abs(RandomUtil.nextInt()) % 100 > 50)
          x = -1900L;
        else {
          x = 1900L;
        }
        // Stones beyond the 900 slots are skipped entirely, neither logged nor placed.
        if ((this.stoneX.length) >= (this.stoneCount + 1)) {
          if (x > 0L) {
            this.stoneX[this.stoneCount] = (int)(z / 4096L);
          } else
            this.stoneX[this.stoneCount] = (int)(-z / 4096L);
          this.stoneCount += 1;
          // locate shifts the stone 1900 * 190 sideways, as in its worked example.
          TrackSegment seg = locate(z, x, null, pos, dir);
          if (seg != null) {
            TrackObject obj = TrackObject.create(20, pos.x, pos.y, pos.z);
            obj.time = z;
            seg.piece.addObject(obj);
          }
        }
      } while ((z += MathTables.abs(RandomUtil.nextInt()) % 550 + 550 << 12) <= this.trackLength);
      System.out.println("Break = " + z + " l = " + this.trackLength);
      this.stoneCount = 0;
      System.out.println("End GenerateObjects_Env...");
    }

    /**
     * Reads a piece count, then that many pieces, and builds the track from them; any read failure
     * propagates as IOException.
     */
    public final void deserialize(DataInputStream in)
        throws IOException
    {
      System.out.println("Track.deSerialize");
      System.out.println("int bTrackPieces = (int)dis.readByte();");
      // readByte is signed, so a stored count above 127 comes back negative and the array creation
      // throws.
      int count = in.readByte();
      System.out.println("...OK");
      this.pieces = new TrackPiece[count];
      for (int i = 0; i < count; i++) {
        System.out.println("deSerialize piecetrack " + (i + 1) + " / " + count);
        this.pieces[i] = new TrackPiece();
        this.pieces[i].readFrom(in);
      }
      buildFromPieces();
    }

    /**
     * Drops the pieces and unlinks the ring. The walk stops only on returning to head, so it
     * expects a closed ring.
     */
    public final void clear() {
      this.quarterStart = null;
      this.halfStart = null;
      this.threeQuarterStart = null;
      this.visibleObjects.removeAllElements();
      int size = this.pieces.length;
      for (int i = 0; i < size; i++) {
        this.pieces[i].clear();
        this.pieces[i] = null;
      }
      this.pieces = null;

      TrackSegment first = this.head;
      TrackSegment cur = first;
      // Each pass clears the current prev, moves on, and clears the next node's piece and prev;
      // the last pass returns to head and so clears head's piece too.
      do {
        cur.prev = null;
        cur = cur.next;
        cur.piece = null;
        cur.prev = null;
      } while (cur != first);
      cur.next = null;
      this.head = null;
    }

    /**
     * Returns the flag of the first arc boundary crossed going down, with prev at or above the
     * boundary and sector below it; it returns 0 when no boundary is crossed or before any build.
     * For example, a boundary at 1000 with prev 1005 and sector 995 gives that arc's flag.
     */
    public final int sectorFlag(long sector, long prev) {
      if (this.boundaries == null) {
        return 0;
      }
      for (int i = 0; i < this.boundaryCount; i++) {
        // A boundary can be negative when the arc starts within 600 units of the origin, and it is
        // then compared by its absolute value.
        long boundary = Math.abs(this.boundaries[i]);
        if ((sector < boundary) && (prev >= boundary)) {
          return this.boundaryFlags[i];
        }
      }
      return 0;
    }
}
