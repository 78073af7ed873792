package dormerix.track;

/**
 * One node of the track loop: world position and distance along the track in 20.12, the speed
 * factor, and the camera-space position that Track.buildView writes.
 */
final class TrackSegment {
    /**
     * World position in 20.12 fixed point. The test helper seg sets these equal to the screen
     * fields, so findSegment can be checked without buildView.
     */
    public long posX, posY, posZ;
    public long dist;
    public long segLen;
    public long speed;
    /**
     * Written by Track.buildView. findSegment walks next until screenZ passes the wanted depth.
     */
    public long screenX, screenY, screenZ;
    public TrackSegment next;
    public TrackSegment prev;
    public TrackPiece piece;
}
