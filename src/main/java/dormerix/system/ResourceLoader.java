package dormerix.system;

import java.io.InputStream;

public final class ResourceLoader {
    /** The resource's stream, or null when there is none. */
    public static InputStream open(String name) {
        // A name that starts with / is looked up from the root of the jar.
        return ResourceLoader.class.getResourceAsStream(name);
    }
}
