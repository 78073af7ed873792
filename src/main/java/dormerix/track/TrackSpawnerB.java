/*
 * Places track objects with the same passes, start distances, offsets and gaps as TrackSpawnerA;
 * only the object types in the mid and end passes differ. Every placement resolves a segment
 * through the level's locate and adds the object to that segment's piece, skipping null segments.
 * Distances are whole units shifted left by 12.
 */
package dormerix.track;

import dormerix.util.RandomUtil;

public final class TrackSpawnerB
  implements SpawnPattern 
{
  /**
   * Identical to the start pass of TrackSpawnerA. A type 1 object goes at 500 units, type 24 and
   * 23 pairs go at the middle checkpoints, and a type 1 object at offset 0 marks the last
   * checkpoint. Every checkpoint object gets time 4096000.
   */
  public final void buildStartSegments()
  {
    FixedVector3 outputPosition = new FixedVector3();
    FixedVector2 outputForwards = new FixedVector2();
    TrackObject obj;
    TrackSegment segment = SpawnPattern.track.getLevel().locate(2048000L, 0L, null, outputPosition, outputForwards);
    if (segment != null)
    {
      obj = TrackObject.create(1, outputPosition.x, outputPosition.y, outputPosition.z);
      obj.time = 2048000L;
      segment.piece.addObject(obj);
    }
    int cSegLen = SpawnPattern.track.getLevel().checkpointDist.length;
    for (int i = 1; i < cSegLen; i++)
    {
      obj = null;
      segment = SpawnPattern.track.getLevel().locate(SpawnPattern.track.getLevel().checkpointDist[i] << 12, 4300L, null, outputPosition, outputForwards);
      if (segment != null)
      {
        if (i == 0) {
          obj = TrackObject.create(0, outputPosition.x, outputPosition.y, outputPosition.z);
        } else if (i == cSegLen - 1) {
          // The second locate overwrites segment and outputPosition, so this object sits at offset
          // 0 instead of +4300.
          segment = SpawnPattern.track.getLevel().locate(SpawnPattern.track.getLevel().checkpointDist[i] << 12, 0L, null, outputPosition, outputForwards);
          obj = TrackObject.create(1, outputPosition.x, outputPosition.y, outputPosition.z);
        } else {
          obj = TrackObject.create(24, outputPosition.x, outputPosition.y, outputPosition.z);
        }
        obj.time = 4096000L;
        segment.piece.addObject(obj);
      }
      obj = null;
      
      // On the -4300 side only the middle checkpoints get an object (type 23); obj stays null for
      // the last one, so nothing is added.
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
   * Runs three do-while streams, so each places at least one object. They are type 21 at -2000
   * from 2000 units, far obstacles from 1500 units, and near obstacles from 1000 units.
   */
  public final void buildMidSegments()
  {
    FixedVector3 outputPosition = new FixedVector3();
    FixedVector2 outputForwards = new FixedVector2();
    long currentTime = 8192000L;TrackObject obj = null;
    do
    {
      TrackSegment segment = SpawnPattern.track.getLevel().locate(currentTime, -2000L, null, outputPosition, outputForwards);
      if (segment != null)
      {
        obj = TrackObject.create(21, outputPosition.x, outputPosition.y, outputPosition.z);
        obj.time = currentTime;
        segment.piece.addObject(obj);
      }
      // Gap of (3200 + r) << 12, which is 3200..4199 units when RandomUtil.next() is non-negative.
      currentTime += 3200 + RandomUtil.next() % 1000 << 12;
    } while (currentTime <= SpawnPattern.track.getLevel().trackLength);
    
    outputPosition = new FixedVector3();
    outputForwards = new FixedVector2();
    
    currentTime = 6144000L;
    obj = null;
    do
    {
      // Far-side obstacles at 18000..19999 on a random side; all three types can occur.
      long roadOffset = 18000 + RandomUtil.next() % 2000;
      if (RandomUtil.next() % 2 == 0) {
        roadOffset = -roadOffset;
      }
      TrackSegment segment = SpawnPattern.track.getLevel().locate(currentTime, roadOffset, null, outputPosition, outputForwards);
      if (segment != null)
      {
        int rndObst = RandomUtil.next() % 3;
        int objType = -1;
        // The roadOffset < 0 branches assign the same value again, so the side never changes the
        // type; rndObst alone picks 34, 33 or 44.
        if (rndObst == 0)
        {
          objType = 34;
          if (roadOffset < 0) {
            objType = 34;
          }
        }
        else if (rndObst == 1)
        {
          objType = 33;
          if (roadOffset < 0) {
            objType = 33;
          }
        }
        else
        {
          objType = 44;
          if (roadOffset < 0) {
            objType = 44;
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
      // Near obstacles at exactly ±7000, type 33 or 34 regardless of side.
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
          objType = 33;
          if (roadOffset < 0) {
            objType = 33;
          }
        }
        else if (rndObst == 1)
        {
          objType = 34;
          if (roadOffset < 0) {
            objType = 34;
          }
        }
        obj = TrackObject.create(objType, outputPosition.x, outputPosition.y, outputPosition.z);
        obj.time = currentTime;

        segment.piece.addObject(obj);
      }
      // Gap of 1000..1499 units for non-negative next().
      currentTime += 1000 + RandomUtil.next() % 500 << 12;
    } while (currentTime <= SpawnPattern.track.getLevel().trackLength);
  }
  
  /**
   * A single stream from 100 units to trackLength at offsets ±8000..11999 for non-negative next().
   * It places only type 31 or 32, chosen by rndObst alone.
   */
  public final void buildEndSegments()
  {
    FixedVector3 outputPosition = new FixedVector3();
    FixedVector2 outputForwards = new FixedVector2();
    
    long currentTime = 409600L;
    TrackObject obj = null;
    do
    {
      long roadOffset = 8000 + RandomUtil.next() % 4000;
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
          objType = 31;
          if (roadOffset < 0) {
            objType = 31;
          }
        }
        else if (rndObst == 1)
        {
          objType = 32;
          if (roadOffset < 0) {
            objType = 32;
          }
        }
        obj = TrackObject.create(objType, outputPosition.x, outputPosition.y, outputPosition.z);
        obj.time = currentTime;
        
        segment.piece.addObject(obj);
      }
      // Gap of (400 + r) << 12, which is 400..499 units; for example, r = 50 adds 1843200.
      currentTime += 400 + RandomUtil.next() % 100 << 12;
    } while (currentTime <= SpawnPattern.track.getLevel().trackLength);
  }
}
