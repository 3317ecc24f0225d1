/*
 * Continuation object for ContactRingtoneViewModel.setRingtone that records the resumed value and
 * re-enters that method with itself.
 */
package app.contacts.ringtone;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnerContinuation extends ContinuationImpl {
    public int label;
    public final ContactRingtoneViewModel owner;
    public Object result;

    public OwnerContinuation(ContactRingtoneViewModel continuationImpl, ContinuationImpl continuation) {
        super(continuation);
        this.owner = continuationImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label before handing this object back to setRingtone.
        this.label |= Integer.MIN_VALUE;
        return this.owner.setRingtone(0L, null, this);
    }
}
