/*
 * Wraps a named record store that holds at most one record. openForRead copies that record into a
 * stream. openForWrite buffers writes in memory, and close() replaces the store with a single new
 * record of those bytes.
 */
package dormerix.system;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One record of a record store, read or written through Data streams.
 */
public final class RecordStorage {
    private final String name;
    private DataInputStream input;
    private ByteArrayOutputStream bytes;
    private DataOutputStream output;

    private RecordStorage(String name) {
        this.name = name;
    }

    /** The record's data, or null when the store has no record. */
    public static RecordStorage openForRead(String name) {
        try {
            // With false, a missing store throws, and the catch below turns that into null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                if (store.getNumRecords() == 0) return null;
                RecordStorage storage = new RecordStorage(name);
                // Reads the most recently added record. close() leaves only one record in the
                // store, so that is the record written last.
                storage.input = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
                return storage;
            } finally {
                // The store is closed even on return. The record's bytes are already in the input
                // stream, so reading goes on afterwards.
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** A writer whose bytes are stored when it is closed. */
    public static RecordStorage openForWrite(String name) {
        RecordStorage storage = new RecordStorage(name);
        storage.bytes = new ByteArrayOutputStream();
        storage.output = new DataOutputStream(storage.bytes);
        return storage;
    }

    public DataInputStream getInputStream() {
        return input;
    }

    public DataOutputStream getOutputStream() {
        return output;
    }

    public void close() {
        // Closing a reader stores nothing.
        if (output == null) return;
        try {
            // Deleting the whole store first keeps exactly one record after the add below.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // no earlier record
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = bytes.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            // A failed save is only printed, and the caller is not told.
            System.out.println("Record " + name + " not saved: " + e);
        }
    }
}
