/*
 * Holds the suspended state of EvneViaViewModel.validateSelection. On resume, invokeSuspend
 * stores the result, sets the high bit of flags and calls validateSelection again with this
 * object.
 */
package app.picker;

public final class RepositoryResultContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;

    public int flags;
    public final EvneViaViewModel repository;

    public RepositoryResultContinuation(EvneViaViewModel viewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.flags |= Integer.MIN_VALUE;
        return this.repository.validateSelection(this);
    }
}
