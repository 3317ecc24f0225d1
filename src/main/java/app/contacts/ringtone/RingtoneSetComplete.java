/*
 * Result of a ringtone-setting run, stored as a success count and a total count and compared on
 * both.
 */
package app.contacts.ringtone;

public final class RingtoneSetComplete {
    public final int successCount;
    public final int totalCount;

    public RingtoneSetComplete(int successCount, int totalCount) {
        this.successCount = successCount;
        this.totalCount = totalCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RingtoneSetComplete)) {
            return false;
        }
        RingtoneSetComplete ringtoneSetComplete = (RingtoneSetComplete) other;
        // Counts are compared one at a time, and the first mismatch returns false.
        if (this.successCount != ringtoneSetComplete.successCount) {
            return false;
        }

        return this.totalCount == ringtoneSetComplete.totalCount;

    }

    @Override
    public final int hashCode() {
        // Example: successCount 3 and totalCount 5 hash to 98, and swapping them gives 158, so
        // field order matters.
        return (this.successCount * 31) + this.totalCount;
    }

    @Override
    public final String toString() {
        return "RingtoneSetComplete(successCount=" + this.successCount + ", totalCount=" + this.totalCount + ")";
    }
}
