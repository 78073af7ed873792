package dormerix.app;

/**
 * Stand-in for the phone's audio player: these files play no sound, so it holds nothing and
 * stop() has nothing to stop.
 */
public final class SoundPlayer {
    /**
     * Empty, so calling it in any state has no effect.
     */
    public void stop() {
    }
}
