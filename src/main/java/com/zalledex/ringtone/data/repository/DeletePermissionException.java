/*
 * Thrown to carry an IntentSender and a recoverable flag along with the message. The constructor
 * sets both as public final fields, so whoever catches it reads them directly.
 */
package com.zalledex.ringtone.data.repository;

import android.content.IntentSender;

/**
 * Thrown when a delete needs the user's permission; carries the {@link IntentSender} that asks for it.
 */
public final class DeletePermissionException extends Exception {
    public final IntentSender intentSender;
    public final boolean recoverable;

    public DeletePermissionException(IntentSender intentSender, boolean recoverable, String message) {
        super(message);
        this.intentSender = intentSender;
        this.recoverable = recoverable;
    }
}
