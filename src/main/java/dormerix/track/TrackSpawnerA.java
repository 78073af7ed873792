/*
 * Fills the current level's track with objects in three passes, each of which only adds to segment
 * pieces. Every placement asks the level's locate for the segment at a distance along the track
 * and a sideways offset, and locate writes the position into outputPosition. A null segment skips
 * that placement. Distances are whole units shifted left by 12, so 2048000 is 500 units, and each
 * pass stops once its running distance passes trackLength.
 */
package dormerix.track;

import dormerix.util.RandomUtil;

public final class TrackSpawnerA
  implements SpawnPattern 
{
  /**
   * Places a type 1 object at 500 units with offset 0. It then places objects on both sides
   * (offset ±4300) at each later checkpoint, each with time 4096000 whatever that checkpoint's
   * distance.
   */
  public final void buildStartSegments()
  {
    FixedVector3 outputPosition = new FixedVector3();
    FixedVector2 outputForwards = new FixedVector2();
    

    TrackSegment segment = SpawnPattern.track.getLevel().locate(2048000L, 0L, null, outputPosition, outputForwards);
    if (segment != null)
    {
      TrackObject obj = TrackObject.create(1, outputPosition.x, outputPosition.y, outputPosition.z);
      obj.time = 2048000L;
      segment.piece.addObject(obj);
    }
    int cSegLen = SpawnPattern.track.getLevel().checkpointDist.length;
    // Starts at 1, so checkpointDist[0] never gets a marker and the i == 0 branches cannot run.
    for (int i = 1; i < cSegLen; i++)
    {
      TrackObject obj = null;
      segment = SpawnPattern.track.getLevel().locate(SpawnPattern.track.getLevel().checkpointDist[i] << 12, 4300L, null, outputPosition, outputForwards);
      if (segment != null)
      {
        if (i == 0) {
          obj = TrackObject.create(0, outputPosition.x, outputPosition.y, outputPosition.z);
        } else if (i == cSegLen - 1) {
          // This reassigns segment without a null check before segment.piece is used.
          segment = SpawnPattern.track.getLevel().locate(SpawnPattern.track.getLevel().checkpointDist[i] << 12, 0L, null, outputPosition, outputForwards);
          obj = TrackObject.create(1, outputPosition.x, outputPosition.y, outputPosition.z);
        } else {
          obj = TrackObject.create(24, outputPosition.x, outputPosition.y, outputPosition.z);
        }
        // Middle checkpoints get type 24 at +4300. The last checkpoint instead gets type 1, and
        // the second locate overwrites outputPosition and segment so that object sits at offset 0.
        obj.time = 4096000L;
        segment.piece.addObject(obj);
      }
      obj = null;
      
      // On the -4300 side, middle checkpoints get type 23, while the last one leaves obj null, so
      // nothing is added there.
      segment = SpawnPattern.track.getLevel().locate(SpawnPattern.track.getLevel().checkpointDist[i] << 12, -4300L, null, outputPosition, outputForwards);
      if (segment != null)
      {
        if (i == 0) {
          obj = TrackObject.create(0, outputPosition.x, outputPosition.y, outputPosition.z);
        } else if (i != cSegLen - 1) {
          obj = TrackObject.create(23, outputPosition.x, outputPosition.y, outputPosition.z);
        }
        if (obj != null)
        {
          obj.time = 4096000L;
          segment.piece.addObject(obj);
        }
      }
    }
  }
  
  /**
   * Runs three independent streams, each a do-while loop, so its first object is placed even if
   * the start lies past trackLength. They are type 21 at offset -2000 from 2000 units, far
   * obstacles from 1500 units, and near obstacles from 1000 units.
   */
  public final void buildMidSegments()
  {
    FixedVector3 outputPosition = new FixedVector3();
    FixedVector2 outputForwards = new FixedVector2();
    

    long currentTime = 8192000L;
    TrackObject obj = null;
    do
    {
      TrackSegment segment = SpawnPattern.track.getLevel().locate(currentTime, -2000L, null, outputPosition, outputForwards);
      if (segment != null)
      {
        obj = TrackObject.create(21, outputPosition.x, outputPosition.y, outputPosition.z);
        obj.time = currentTime;
        
        segment.piece.addObject(obj);
      }
      // The shift binds after the addition, so the gap is (3200 + r) << 12. With RandomUtil.next()
      // non-negative that is 3200..4199 units; for example, r = 250 adds 3450 << 12 = 14131200.
      currentTime += 3200 + RandomUtil.next() % 1000 << 12;
    } while (currentTime <= SpawnPattern.track.getLevel().trackLength);
    
    outputPosition = new FixedVector3();
    outputForwards = new FixedVector2();
    

    currentTime = 6144000L;
    obj = null;
    do
    {
      // Far side at 18000..19999 for non-negative next(), on a randomly chosen side.
      long roadOffset = 18000 + RandomUtil.next() % 2000;
      if (RandomUtil.next() % 2 == 0) {
        roadOffset = -roadOffset;
      }
      TrackSegment segment = SpawnPattern.track.getLevel().locate(currentTime, roadOffset, null, outputPosition, outputForwards);
      if (segment != null)
      {
        int rndObst = RandomUtil.next() % 3;
        int objType = -1;
        // The side checks assign the same type again, so only rndObst picks 27, 29 or 28, and the
        // side only moves the object.
        if (rndObst == 0)
        {
          objType = 27;
          if (roadOffset < 0) {
            objType = 27;
          }
        }
        else if (rndObst == 1)
        {
          objType = 29;
          if (roadOffset < 0) {
            objType = 29;
          }
        }
        else
        {
          objType = 28;
          if (roadOffset < 0) {
            objType = 28;
          }
        }
        obj = TrackObject.create(objType, outputPosition.x, outputPosition.y, outputPosition.z);
        obj.time = currentTime;
        
        segment.piece.addObject(obj);
      }
      // Gap of 1500..1999 units for non-negative next().
      currentTime += 1500 + RandomUtil.next() % 500 << 12;
    } while (currentTime <= SpawnPattern.track.getLevel().trackLength);
    
    outputPosition = new FixedVector3();
    outputForwards = new FixedVector2();
    

    currentTime = 4096000L;
    obj = null;
    do
    {
      // Near obstacles sit at exactly ±7000 and are type 27 or 29, whichever side they are on.
      long roadOffset = 7000L;
      if (RandomUtil.next() % 2 == 0) {
        roadOffset = -roadOffset;
      }
      TrackSegment segment = SpawnPattern.track.getLevel().locate(currentTime, roadOffset, null, outputPosition, outputForwards);
      if (segment != null)
      {
        int rndObst = RandomUtil.next() % 2;
        int objType = -1;
        if (rndObst == 0)
        {
          objType = 27;
          if (roadOffset < 0) {
            objType = 27;
          }
        }
        else if (rndObst == 1)
        {
          objType = 29;
          if (roadOffset < 0) {
            objType = 29;
          }
        }
        obj = TrackObject.create(objType, outputPosition.x, outputPosition.y, outputPosition.z);
        obj.time = currentTime;

        segment.piece.addObject(obj);
      }
      // Gap of (1000 + r) << 12, which is 1000..1499 units for non-negative next().
      currentTime += 1000 + RandomUtil.next() % 500 << 12;
    } while (currentTime <= SpawnPattern.track.getLevel().trackLength);
  }
  
  /**
   * A single dense stream from 100 units (409600) to trackLength, with gaps of 400..499 units for
   * non-negative next().
   */
  public final void buildEndSegments()
  {
    FixedVector3 outputPosition = new FixedVector3();
    FixedVector2 outputForwards = new FixedVector2();
    

    long currentTime = 409600L;
    TrackObject obj = null;
    do
    {
      // Offset of 8000..11999 on a random side.
      long roadOffset = 8000 + RandomUtil.next() % 4000;
      if (RandomUtil.next() % 2 == 0) {
        roadOffset = -roadOffset;
      }
      TrackSegment segment = SpawnPattern.track.getLevel().locate(currentTime, roadOffset, null, outputPosition, outputForwards);
      if (segment != null)
      {
        int rndObst = RandomUtil.next() % 3;
        int objType = -1;
        // Here the side matters only for rndObst 0, which gives type 30 on the positive side and
        // 42 on the negative one. rndObst 1 and 2 give 28 and 43 on either side.
        if (rndObst == 0)
        {
          objType = 30;
          if (roadOffset < 0) {
            objType = 42;
          }
        }
        else if (rndObst == 1)
        {
          objType = 28;
          if (roadOffset < 0) {
            objType = 28;
          }
        }
        else if (rndObst == 2)
        {
          objType = 43;
          if (roadOffset < 0) {
            objType = 43;
          }
        }
        obj = TrackObject.create(objType, outputPosition.x, outputPosition.y, outputPosition.z);
        obj.time = currentTime;
        
        segment.piece.addObject(obj);
      }
      currentTime += 400 + RandomUtil.next() % 100 << 12;
    } while (currentTime <= SpawnPattern.track.getLevel().trackLength);
  }
}
