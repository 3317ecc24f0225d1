/*
 * Two small coroutine bodies in one class, chosen by caseIndex, each of which writes to the view
 * model's loading sink. Case 0 takes a FlowCollector and emits TRUE. Case 1 takes a List and emits
 * FALSE. Neither one uses its argument, so the loading value they send is the only effect.
 */
package app.picker;

import app.evnevia.paging.EventSink;

import java.util.List;

public final class SuspendSearchLambda extends h7.SuspendLambda implements p7.Function2 {
    public final int caseIndex;
    public final EvneViaViewModel repository;

    public SuspendSearchLambda(int classIndex, f7.Continuation continuation, EvneViaViewModel viewModel) {
        super(2, continuation);
        this.caseIndex = classIndex;
        this.repository = viewModel;
    }

    @Override
    public final f7.Continuation create(Object obj, f7.Continuation continuation) {
        switch (this.caseIndex) {
            case 0:
                // create keeps caseIndex and the view model, so each fresh instance behaves like
                // the one it came from.
                return new SuspendSearchLambda(0, continuation, this.repository);
            default:
                return new SuspendSearchLambda(1, continuation, this.repository);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.caseIndex) {
            case 0:
                // Every invoke builds a new instance and runs it at once with Unit. The argument
                // is only cast, which checks its type, and is then dropped.
                return ((SuspendSearchLambda) create((app.evnevia.paging.FlowCollector) obj, (f7.Continuation) obj2)).invokeSuspend(b7.Unit.INSTANCE);
            default:
                return ((SuspendSearchLambda) create((List) obj, (f7.Continuation) obj2)).invokeSuspend(b7.Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.caseIndex) {
            case 0: {
                a.ResultChecks.throwOnFailure(result);
                // The result is checked before the emit, so the flag is not written when the
                // resumed result is a failure.
                EventSink event = this.repository.loading;
                Boolean trueValue = Boolean.TRUE;
                event.getClass();
                event.emit(null, trueValue);
                return b7.Unit.INSTANCE;
            }
            default: {
                a.ResultChecks.throwOnFailure(result);
                EventSink event = this.repository.loading;
                Boolean falseValue = Boolean.FALSE;
                event.getClass();
                event.emit(null, falseValue);
                return b7.Unit.INSTANCE;
            }
        }
    }
}
