package app.picker;

/**
 * A progress state that shows an error. Its message is any ResultChecks value, such as a
 * ResourceMessage or a TextMessage. Equality and hash depend only on the message, so two errors
 * with equal messages count as the same state.
 */
public final class ShowErrorState extends OperationProgress {
    public final ResultChecks message;

    public ShowErrorState(ResultChecks message) {
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShowErrorState)) {
            return false;
        }
        ShowErrorState other = (ShowErrorState) obj;
        return this.message.equals(other.message);
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        // Builds a text like "ShowError(message=Res(resId=5))" from the message's own toString.
        return "ShowError(message=" + this.message + ")";
    }
}
