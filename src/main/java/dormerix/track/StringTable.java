/*
 * Holds key/value string pairs read from a binary stream and answers lookups by a linear search
 * over them.
 */
package dormerix.track;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class StringTable
{
  private Vector entries = new Vector(3, 2);
  
  public final void readEntries(DataInputStream inputStream)
    throws IOException
  {
    this.entries.removeAllElements();
    
    int numStrings = inputStream.readInt();
    for (int iter = 0; iter < numStrings; iter++)
    {
      int keyLen = inputStream.readInt();
      char[] chArr = new char[keyLen];
      for (int i = 0; i < keyLen; i++) {
        chArr[i] = ((char)inputStream.readByte());
      }
      String key = new String(chArr);
      int valLen = inputStream.readInt();
      chArr = new char[valLen];
      for (int i = 0; i < valLen; i++) {
        chArr[i] = ((char)inputStream.readByte());
      }
      String value = new String(chArr);
      StringEntry entry = new StringEntry(key, value);
      this.entries.addElement(entry);
    }
  }
  
  public final String lookup(String key)
  {
    int size = this.entries.size();
    for (int i = 0; i < size; i++) {
      // If the stream held duplicate keys, the first one read wins.
      if (((StringEntry)this.entries.elementAt(i)).key.equals(key)) {
        return ((StringEntry)this.entries.elementAt(i)).value;
      }
    }
    // A missing key yields an empty string, never null.
    return new String("");
  }
}
