/*
 * Ringtone value with title, URI, id and an app-origin flag, extending RingtoneItem.
 */
package app.contacts.ringtone

data class Ringtone2(
    @JvmField val title: String,
    @JvmField val uri: String,
    @JvmField val ringtoneId: Long,
    @JvmField val fromApp: Boolean,
) : RingtoneItem() {

    // Hash order: id, title, uri, then the app flag.
    override fun hashCode(): Int {
        // Combines the fields with multiplier 31, starting from the id; equals stays the
        // data-class one.
        var result = ringtoneId.hashCode()
        result = result * 31 + title.hashCode()
        result = result * 31 + uri.hashCode()
        return result * 31 + fromApp.hashCode()
    }

    override fun toString(): String =
        "Ringtone(id=$ringtoneId, title=$title, uri=$uri, isFromApp=$fromApp)"
}
