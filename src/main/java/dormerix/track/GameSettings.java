package dormerix.track;

/**
 * One shared value for the whole program; it lives in statics only.
 */
public final class GameSettings {
    /** 0 to 11: picks the checkpoint times that Track.loadCheckpoints sets. */
    public static int difficulty = 0;
}
