/*
 * Immutable progress value made of current and total counts and a message, compared and hashed on
 * all three fields.
 */
package app.contacts.ringtone;

public final class OperationProgress {
    public final int current;
    public final int total;
    public final String message;

    public OperationProgress(int current, int total, String message) {
        this.current = current;
        this.total = total;
        this.message = message;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof OperationProgress) {
                OperationProgress progress = (OperationProgress) other;
                // message is dereferenced here and in hashCode, so it must never be null.
                if (this.current == progress.current && this.total == progress.total && this.message.equals(progress.message)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: current 2 and total 5 give hash 67, so the result is message.hashCode() plus
        // 2077.
        int hash = (this.current * 31) + this.total;
        return this.message.hashCode() + hash * 31;
    }

    @Override
    public final String toString() {
        int cur = this.current;
        int total = this.total;
        // For current 2 and total 5 the text begins "OperationProgress(current=2, total=5,
        // message=".
        String msg = this.message;
        StringBuilder builder = new StringBuilder();
        builder.append("OperationProgress(current=");
        builder.append(cur);
        builder.append(", total=");
        builder.append(total);
        builder.append(", message=");
        return builder.append(msg).append(")").toString();
    }
}
