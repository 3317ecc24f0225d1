/*
 * A failure result that carries a message string. Two instances are equal exactly when their
 * messages are equal, and the hash comes from the message so it agrees with equals.
 */
package app.picker;

public final class ErrorState extends PlayResult {
    public final String message;

    public ErrorState(String message) {
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorState)) {
            return false;
        }
        ErrorState other = (ErrorState) obj;
        // The message has to be non-null, because both equals and hashCode call methods on it.
        return this.message.equals(other.message);
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return "Error(message=" + this.message + ")";
    }
}
