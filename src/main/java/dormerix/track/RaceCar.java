package dormerix.track;

/**
 * The player's car: its distance along the loop and sideways offset, and its speed in units per
 * second, 20.12.
 */
public final class RaceCar {
    public long dist = 0L;
    public long offset = 0L;
    long speed = 0L;

    public final long getSpeed() {
        return speed;
    }

    /** Only a car waiting at the start of a race can start. */
    public final boolean canStart() {
        // Checks the shared world's state, not anything of this car's own.
        return GameplayState.instance.state == 0;
    }

    public final void start() {
        // Starting sets the whole world to racing.
        GameplayState.instance.state = 1;
    }
}
