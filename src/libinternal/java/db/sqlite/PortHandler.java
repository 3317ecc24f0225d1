/*
 * Turns SQL text into Statement objects through prepare; the handler itself must be closed.
 */
package db.sqlite;

/**
 * A handler allowing access to an SQLite database.
 */
public interface PortHandler extends AutoCloseable {
    Statement prepare(String sql);
}
