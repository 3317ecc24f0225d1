/*
 * Two small coroutine bodies in one class, chosen by caseIndex, each of which writes to the view
 * model's loading sink. Case 0 takes a FlowCollector and emits TRUE. Case 1 takes a List and emits
 * FALSE. Neither one uses its argument, so the loading value they send is the only effect.
 */
package app.picker;

import kotlinx.coroutines.flow.MutableStateFlow;

import java.util.List;

public final class SuspendSearchLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int caseIndex;
    public final EvneViaViewModel repository;

    public SuspendSearchLambda(int classIndex, kotlin.coroutines.Continuation continuation, EvneViaViewModel viewModel) {
        super(2, continuation);
        this.caseIndex = classIndex;
        this.repository = viewModel;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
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
                return ((SuspendSearchLambda) create((kotlinx.coroutines.flow.FlowCollector) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
            default:
                return ((SuspendSearchLambda) create((List) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.caseIndex) {
            case 0: {
                kotlin.ResultKt.throwOnFailure(result);
                // The result is checked before the emit, so the flag is not written when the
                // resumed result is a failure.
                MutableStateFlow event = this.repository.getLoading();
                Boolean trueValue = Boolean.TRUE;
                event.getClass();
                event.setValue(trueValue);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                kotlin.ResultKt.throwOnFailure(result);
                MutableStateFlow event = this.repository.getLoading();
                Boolean falseValue = Boolean.FALSE;
                event.getClass();
                event.setValue(falseValue);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
