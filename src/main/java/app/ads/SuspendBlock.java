/*
 * Wraps a no-argument function as a two-argument suspend lambda that runs the function once and
 * returns Unit. Both type values behave the same. create copies the block and the type into a new
 * instance bound to the given continuation, and invoke always makes such a copy before calling
 * invokeSuspend on it.
 */
package app.ads;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SuspendBlock extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int type;
    public final Function0 block;

    public SuspendBlock(Function0 function0, Continuation continuation, int i) {
        super(2, continuation);
        this.type = i;
        this.block = function0;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.type) {
            case 0:
                return new SuspendBlock(this.block, continuation, 0);
            default:
                return new SuspendBlock(this.block, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                // The first argument is cast to CoroutineScope even though create ignores it, so an
                // argument of another type fails here with a ClassCastException.
                return ((SuspendBlock) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((SuspendBlock) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.type) {
            case 0:
                ResultKt.throwOnFailure(obj);
                this.block.invoke();
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(obj);
                this.block.invoke();
                return Unit.INSTANCE;
        }
    }
}
