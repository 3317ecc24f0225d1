/*
 * Exposes a prepared statement through indexed bind calls for long, blob, text and null values,
 * step and reset for running it, and typed getters plus column metadata for reading results; it
 * must be closed.
 */
package db.sqlite;

/**
 * A compiled SQL statement prepared by {@link PortHandler}.
 */
public interface Statement extends AutoCloseable {
    void bindLong(int index, long value);
    void bindBlob(int index, byte[] data);
    void bindNull(int index);
    byte[] getBlob(int index);
    int getColumnCount();
    String getColumnName(int index);
    long getLong(int index);
    boolean isNull(int index);
    void bindText(int index, String value);
    boolean step();
    void reset();
    String getText(int index);
    boolean isDone();
}
