package dormerix.track;

/**
 * Places a race's roadside objects on the track of the world's level.
 */
interface SpawnPattern {
    /**
     * Interface fields are static and final, so every pattern shares the one world.
     */
    GameplayState track = GameplayState.instance;

    void buildStartSegments();

    void buildMidSegments();

    void buildEndSegments();
}
