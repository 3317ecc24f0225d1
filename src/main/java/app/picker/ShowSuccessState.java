package app.picker;

/**
 * A progress state for success that holds a ResourceMessage. Even though the field is named
 * result, toString prints it under the label "message". Equality and hash depend only on that
 * ResourceMessage, so two successes with the same resource id are equal.
 */
public final class ShowSuccessState extends OperationProgress {
    public final ResourceMessage result;

    public ShowSuccessState(ResourceMessage message) {
        this.result = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShowSuccessState)) {
            return false;
        }
        ShowSuccessState other = (ShowSuccessState) obj;
        return this.result.equals(other.result);
    }

    @Override
    public final int hashCode() {
        return this.result.hashCode();
    }

    @Override
    public final String toString() {
        return "ShowSuccess(message=" + this.result + ")";
    }
}
