/*
 * Collects RingtoneSetComplete values; any non-null value that passes the cast returns b7.q_2.a,
 * and only a null value reaches v3_2.b.
 */
package app.contacts.ringtone;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class SetCompleteCollector implements FlowCollector<Object> {
    @Override
    public final Object emit(Object value, Continuation continuation) {
        RingtoneSetComplete ringtoneSetComplete = (RingtoneSetComplete) value;
        if (ringtoneSetComplete instanceof RingtoneSetComplete) {
            return Unit.INSTANCE;
        }
        throw new NoWhenBranchMatchedException();
    }
}
