package dormerix.track;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One piece of a level's track: a straight (kind 0), an arc or the spline that closes the loop,
 * with the roadside objects placed on it.
 */
final class TrackPiece {
    /**
     * Kind 0 is a straight.
     */
    public static final int TYPE_ARC = 1;
    public static final int TYPE_SPLINE = 2;

    public int kind;
    public int length;
    public int angle;
    public int height;
    public int offset;
    /**
     * The objects placed on this piece; clear empties them.
     */
    private Vector objects = new Vector();

    /**
     * A byte for the kind, then four ints: length, angle in degrees, height and the spline's
     * step count.
     */
    public final void readFrom(DataInputStream in) throws IOException {
        // The order must match the level file: one byte, then four ints; the fourth int goes into
        // offset.
        kind = in.readByte();
        length = in.readInt();
        angle = in.readInt();
        height = in.readInt();
        offset = in.readInt();
    }

    public final void addObject(TrackObject obj) {
        objects.addElement(obj);
    }

    public final int objectCount() {
        return objects.size();
    }

    public final TrackObject objectAt(int index) {
        // Only TrackObjects are added, so the cast holds.
        return (TrackObject)objects.elementAt(index);
    }

    public final void clear() {
        objects.removeAllElements();
    }
}
