/*
 * The block ContactRepository.queryGroupContacts hands to the IO dispatcher: writes one contact's
 * custom ringtone (null clears it) and gives true when a row changed. write serves KeyGen too.
 */
package app.media.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class GroupQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long contactId;
    public final ContactRepository repository;
    public final String ringtoneUri;

    public GroupQuery(long contactId, ContactRepository repository, String ringtoneUri, Continuation<Object> completion) {
        // The arity 2 passed up matches Function2: the block takes the coroutine scope and the
        // continuation.
        super(2, completion);
        this.contactId = contactId;
        this.repository = repository;
        this.ringtoneUri = ringtoneUri;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Continuation create(Object value, Continuation completion) {
        // Each call gets a fresh instance bound to the given continuation; the captured id,
        // repository and URI carry over, and the scope value is not kept.
        return new GroupQuery(contactId, repository, ringtoneUri, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // The body never suspends, so invoke builds the bound instance and runs invokeSuspend at
        // once with Unit.
        return ((GroupQuery) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failure result is rethrown before any write is made.
        ResultKt.throwOnFailure(result);
        return Boolean.valueOf(write(repository.context, contactId, ringtoneUri));
    }

    /** Writes the contact's CUSTOM_RINGTONE; a failure is logged and gives false. */
    public static boolean write(Context context, long contactId, String ringtoneUri) {
        try {
            ContentValues values = new ContentValues(1);
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri);
            // update returns the number of rows changed, so an id with no contact row gives 0 and
            // therefore false.
            return context.getContentResolver().update(ContentUris.withAppendedId(ContactRepository.CONTACTS_URI, contactId), values, null, null) > 0;
        } catch (Exception e) {
            Log.e("ContactRepository", "Error setting ringtone for contact " + contactId, e);
            // Exceptions end here as false rather than propagating, so KeyGen's loop goes on to
            // the next contact.
            return false;
        }
    }
}
