/*
 * A message that refers to a string resource by id. Equality compares only the ids, and the hash
 * is the id itself, so equal messages always hash the same.
 */
package app.picker;

public final class ResourceMessage extends ResultChecks {
    public final int resId;

    public ResourceMessage(int id) {
        this.resId = id;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResourceMessage)) {
            return false;
        }
        ResourceMessage other = (ResourceMessage) obj;
        return this.resId == other.resId;
    }

    @Override
    public final int hashCode() {
        // Example: resId 7 gives hash 7. Any two instances holding 7 are equal and land in the
        // same bucket.
        return this.resId;
    }

    @Override
    public final String toString() {
        return "Res(resId=" + this.resId + ")";
    }
}
