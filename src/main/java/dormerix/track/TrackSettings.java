package dormerix.track;

public final class TrackSettings {
    /** Puts the race settings of the Track back before a race. */
    public static void reset() {
        // These fields are static, so one race's choice would otherwise carry into the next.
        Track.enabled = false;
        Track.selectedIndex = -1;
    }
}
