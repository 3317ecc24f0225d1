/*
 * Holds what is needed to ask the user for delete permission: the system intent sender, the item
 * concerned, and whether the delete must be retried afterwards. Equality and hashing cover all
 * three fields, so two requests match only when every field matches.
 */
package app.picker

import android.content.IntentSender
import model.ContactFilterParams

class DeletePermissionRequest : DeleteRequest {
    val intentSender: IntentSender
    val item: ContactFilterParams
    val requiresRetry: Boolean

    constructor(
        intentSender: IntentSender,
        item: ContactFilterParams,
        requiresRetry: Boolean,
    ) : super() {
        this.intentSender = intentSender
        this.item = item
        this.requiresRetry = requiresRetry
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeletePermissionRequest) return false
        return intentSender == other.intentSender &&
            item == other.item &&
            requiresRetry == other.requiresRetry
    }

    override fun hashCode(): Int {
        var result = intentSender.hashCode()
        result = 31 * result + item.hashCode()
        result = 31 * result + requiresRetry.hashCode()
        return result
    }

    override fun toString(): String =
        "RequestDeletePermission(intentSender=$intentSender, item=$item, requiresRetry=$requiresRetry)"
}
