/*
 * Waits the given time, then asks the app-open ad manager again (a retry after a failed load, or
 * a later try when memory was low).
 */
package app.contacts.ringtone;

import android.content.Context;

import app.ads.AppOpenAdManager;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.DelayKt;

public final class RetryDelayCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long delayMs;
    public final AppOpenAdManager manager;
    public final Context context;
    /** 0 before the delay, 1 once it has been asked for. */
    public int label;

    public RetryDelayCoroutine(long delayMs, AppOpenAdManager manager, Context context, Continuation<Object> completion) {
        super(2, completion);
        this.delayMs = delayMs;
        this.manager = manager;
        this.context = context;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Continuation create(Object value, Continuation completion) {
        // create ignores value and returns a new instance with the same delay, manager and
        // context, so each run starts with label 0.
        return new RetryDelayCoroutine(delayMs, manager, context, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // invoke builds that fresh instance and runs its first step at once.
        return ((RetryDelayCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // label is set to 1 before delay is called, so a later resume enters case 1 and
                // does not start a second delay.
                label = 1;
                Object delayed = DelayKt.delay(delayMs, this);
                // When delay suspends, the suspended marker is returned and the method runs again
                // with label 1 once the time has passed. When delay returns without suspending,
                // the loop breaks and the ad is asked for at once.
                if (delayed == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return delayed;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                // Any other label means the coroutine was resumed without ever being started
                // through invoke.
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // Both paths reach this call only after the wait has ended.
        manager.showIfAvailable(context);
        return Unit.INSTANCE;
    }
}
