/*
 * A section header entry in the ringtone list, identified only by its title: headers with equal
 * titles are equal and hash alike. title must be non-null, because equals and hashCode call
 * methods on it.
 */
package app.contacts.ringtone;

public final class HeaderItem extends RingtoneItem {
    public final String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof HeaderItem && this.title.equals(((HeaderItem) other).title)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.title.hashCode();
    }

    @Override
    public final String toString() {
        return "Header(title=" + this.title + ")";
    }
}
