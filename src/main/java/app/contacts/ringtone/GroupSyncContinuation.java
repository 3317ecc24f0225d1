/*
 * Continuation object for ContactRingtoneViewModel.setGroupRingtone. invokeSuspend stores the
 * resumed value, sets the sign bit of label and re-enters that method with itself; flow, timestamp
 * and title are not touched here.
 */
package app.contacts.ringtone;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public final class GroupSyncContinuation extends ContinuationImpl {
    public Function2 flow;
    public int label;
    public final ContactRingtoneViewModel owner;
    public Object result;
    public long timestamp;
    public String title;

    public GroupSyncContinuation(ContactRingtoneViewModel continuationImpl, ContinuationImpl continuation) {
        super(continuation);
        this.owner = continuationImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.setGroupRingtone(0L, null, null, this);
    }
}
