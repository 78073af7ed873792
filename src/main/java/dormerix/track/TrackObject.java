/*
 * Scenery object on the track with a 20.12 position and size and a sprite scaled for several
 * distances. readFrom fills one from a data stream, while create builds one from the built-in type
 * tables by index. Both compute a width and height per sprite frame from the camera focal length
 * and the world's minimum scale, then load the sprite through SpriteCache. The screen coordinates,
 * time and index fields are not set here.
 */
package dormerix.track;

import java.io.DataInputStream;
import java.io.IOException;
import dormerix.gfx.Sprite;
import dormerix.gfx.SpriteCache;

public final class TrackObject {
    /**
     * Sprite path per type index; several types share a path.
     */
    private static String[] trackNames = {
        "/gameplay/common/start.png", "/gameplay/common/start.png",
        "/gameplay/common/finish.png", "/gameplay/common/finish.png",
        "/gameplay/lamp1.png", "/gameplay/lamp1.png",
        "/gameplay/sign1.png", "/gameplay/sign2.png",
        "/gameplay/s1_hut.png", "/gameplay/s1_hut.png",
        "/gameplay/s1_tree.png", "/gameplay/s1_tree.png",
        "/gameplay/building_3.png", "/gameplay/building_3.png",
        "/gameplay/lvl_1/s3_some1.png", "/gameplay/house.png",
        "/gameplay/house.png", "/gameplay/trybuny.png",
        "/gameplay/trybuny.png", "/gameplay/common/baltoro_const.png",
        "/gameplay/common/baltoro_const.png", "/gameplay/lvl_1/baltoro_sign.png",
        "/gameplay/lvl_1/s1_hut.png", "/gameplay/common/lights.png",
        "/gameplay/common/lights.png", "/gameplay/s1_hut.png",
        "/gameplay/s1_tree.png", "/gameplay/lvl_2/palm.png",
        "/gameplay/lvl_2/s2_scare.png", "/gameplay/lvl_2/s1_tree.png",
        "/gameplay/lvl_2/s2_tree.png", "/gameplay/lvl_3/sign1.png",
        "/gameplay/lvl_3/sign2.png", "/gameplay/s3_tent.png",
        "/gameplay/s3_trailer.png", "/gameplay/tree.png",
        "/gameplay/lvl_1/s3_some2.png", "/gameplay/lvl_1/usa_plant.png",
        "/gameplay/lvl_1/usa_st2.png", "/gameplay/lvl_1/usa_st2a.png",
        "/gameplay/lvl_1/usa_st3.png", "/gameplay/lvl_1/usa_stone1.png",
        "/gameplay/lvl_2/s3_trailer.png", "/gameplay/lvl_2/s3_tent.png",
        "/gameplay/lvl_3/lamp1.png"
    };

    /**
     * Widths, heights, type ids, kinds and names are indexed by the same type index and must stay
     * the same length.
     */
    private static int[] trackWidths = {309, 206, 167, 167, 85, 85, 173, 173, 120, 120, 120, 120, 147, 147, 63, 176, 176, 198, 198, 22, 21, 187, 82, 34, 34, 120, 120, 93, 54, 50, 45, 83, 82, 50, 80, 53, 46, 91, 54, 54, 28, 68, 160, 101, 82};

    private static int[] trackHeights = {134, 89, 67, 67, 150, 150, 150, 150, 102, 102, 85, 85, 250, 250, 120, 133, 133, 132, 132, 14, 13, 107, 102, 28, 28, 102, 85, 120, 50, 120, 120, 50, 50, 60, 41, 122, 120, 64, 57, 108, 48, 64, 76, 120, 150};

    /**
     * Every entry is 0.
     */
    private static int[] trackTypeIds = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * create turns each 1 here into kind 2.
     */
    private static int[] trackKinds = {0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};

    public long posX, posY, posZ;
    public long height;
    public long width;
    /**
     * Nothing in this class writes these.
     */
    public long screenX, screenY, screenZ;
    public int kind = 0;
    public int typeId;
    public long time;
    public int index = 0;
    public Sprite sprite;

    public TrackObject() { kind = 0; }

    /**
     * Reads a length-prefixed name of one byte per char, then seven ints; positions and sizes are
     * shifted into 20.12.
     */
    public final void readFrom(DataInputStream dis) throws IOException {
        char[] name = new char[dis.readInt()];
        for (int i = 0; i < name.length; i++) name[i] = (char)dis.readByte();
        // A leading slash turns the stored name into a resource path.
        String spriteName = "/" + new String(name);
        // The stream order is x, z, width, height, then y; each shift happens in int, so values
        // must lie from -524288 to 524287 to survive the conversion to 20.12.
        posX = dis.readInt() << 12;
        posZ = dis.readInt() << 12;
        width = dis.readInt() << 12;
        height = dis.readInt() << 12;
        posY = dis.readInt() << 12;
        typeId = dis.readInt();
        kind = dis.readInt();
        // Any positive kind becomes 2, while zero and negative kinds stay as read.
        if (kind > 0) kind = 2;
        long minScale = RaceEngine.world.getMinScale();
        // Frames run from minScale up to 4096: minScale 1024 with 4 frames gives step 1024 and
        // scales 1024, 2048, 3072, 4096.
        long scaleStep = (4096L - minScale) / (Sprite.frameCount - 1);
        int[] widths = new int[Sprite.frameCount];
        int[] heights = new int[Sprite.frameCount];
        for (int i = 0; i < Sprite.frameCount; i++) {
            // Pixel size times focal length times scale, with 4096 squared divided out; at scale
            // 4096 this is focalLength times the pixel size over 4096.
            widths[i] = (int)(RaceEngine.world.camera.focalLength * (width / 4096L) * (minScale + i * scaleStep) / 16777216L);
            heights[i] = (int)(RaceEngine.world.camera.focalLength * (height / 4096L) * (minScale + i * scaleStep) / 16777216L);
        }
        sprite = SpriteCache.loadSprite(spriteName, 0, 1, widths, heights);
    }

    /**
     * typeIdx must be 0 to 44, the range the name, width, height and kind tables share.
     */
    public static TrackObject create(int typeIdx, long px, long py, long pz) {
        TrackObject obj = new TrackObject();
        obj.posX = px; obj.posY = py; obj.posZ = pz;
        obj.width = trackWidths[typeIdx] << 12;
        obj.height = trackHeights[typeIdx] << 12;
        obj.typeId = trackTypeIds[typeIdx];
        obj.kind = trackKinds[typeIdx];
        String spriteName = trackNames[typeIdx];
        // Every trackNames entry is a non-null path, so each valid index loads a sprite.
        if (spriteName != null) {
            if (obj.kind > 0) obj.kind = 2;
            // This changes the shared Sprite.frameCount, which readFrom also reads for its frame
            // count.
            Sprite.frameCount = Sprite.frameCountMax;
            // Here minScale is raised by 30% and the step divides by frameCount, so the largest
            // frame stays below 4096: minScale 1000 with 4 frames gives 1300, 1999, 2698, 3397.
            long minScale = 13L * RaceEngine.world.getMinScale() / 10L;
            long scaleStep = (4096L - minScale) / Sprite.frameCount;
            int[] widths = new int[Sprite.frameCount];
            int[] heights = new int[Sprite.frameCount];
            for (int i = 0; i < Sprite.frameCount; i++) {
                widths[i] = (int)(RaceEngine.world.camera.focalLength * (obj.width / 4096L) * (minScale + i * scaleStep) / 16777216L);
                heights[i] = (int)(RaceEngine.world.camera.focalLength * (obj.height / 4096L) * (minScale + i * scaleStep) / 16777216L);
            }
            obj.sprite = SpriteCache.loadSprite(spriteName, 0, 1, widths, heights);
        }
        return obj;
    }
}
