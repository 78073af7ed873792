/*
 * A key and its value, as given to the constructor.
 */
package dormerix.track;

final class StringEntry {
    public String key;
    public String value;

    StringEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
