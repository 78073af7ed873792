package dormerix.track;

/**
 * The race's world: its level, its one car and the camera, the road's colours, the frame time and
 * the race state (0 ready, 1 racing, 2 over).
 */
public final class GameplayState {
    /**
     * One world for the engine and the spawn patterns; reset replaces its parts, not the instance,
     * so references to it stay valid.
     */
    public static final GameplayState instance = new GameplayState();

    /** Length of the last frame in seconds, 20.12. */
    public long frameTime = 0L;
    public int state = 0;
    public RaceCamera camera = new RaceCamera();
    public GradientRenderer gradient = new GradientRenderer();
    private Track level = new Track();
    /**
     * Empty until reset, so getPlayerCar throws before the first reset.
     */
    private RaceCar[] cars = new RaceCar[0];

    /** A new race: a fresh level and the one car, waiting at the start. */
    final void reset() {
        level = new Track();
        cars = new RaceCar[] {new RaceCar()};
        // A new camera takes its focal length from the current screen width.
        camera = new RaceCamera();
        gradient = new GradientRenderer();
        state = 0;
        frameTime = 0L;
    }

    final Track getLevel() {
        return level;
    }

    /** The scale of the farthest drawn depth, 20.12. */
    public final long getMinScale() {
        // With FAR_DEPTH 3686400 this is 16777216 / 3686400 = 4.
        return camera.scaleAt(RaceCamera.FAR_DEPTH);
    }

    public final RaceCar getPlayerCar() {
        return cars[0];
    }

    public final int getCarCount() {
        return cars.length;
    }

    public final RaceCar getCar(int i) {
        return cars[i];
    }
}
