/*
 * A message that carries literal text. Two instances are equal exactly when their strings are
 * equal, and the hash comes from the string. The value has to be non-null, because both equals and
 * hashCode call methods on it.
 */
package app.picker;

public final class TextMessage extends ResultChecks {
    public final String value;

    public TextMessage(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextMessage)) {
            return false;
        }
        TextMessage other = (TextMessage) obj;
        return this.value.equals(other.value);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return "Text(value=" + this.value + ")";
    }
}
