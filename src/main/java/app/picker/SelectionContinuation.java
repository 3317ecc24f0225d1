/*
 * A combine step that packs the latest message state, source type, query and set of selected ids
 * into one QueryParams. The four fields must be set before invokeSuspend runs, because it only
 * reads them. The result is checked first, and then a new QueryParams is built each time.
 */
package app.picker;

import java.util.Set;

public final class SelectionContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda {
    public SnackbarMessage state;
    public SourceType sourceType;
    public String query;
    public Set ids;

    public SelectionContinuation(int arity, kotlin.coroutines.Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SnackbarMessage state = this.state;
        SourceType listType = this.sourceType;
        String query = this.query;
        Set selectedItems = this.ids;
        kotlin.ResultKt.throwOnFailure(result);
        return new QueryParams(state, listType, query, selectedItems);
    }
}
