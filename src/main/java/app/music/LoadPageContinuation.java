package app.music;

import java.util.List;

import androidx.paging.PagingSource;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadPageContinuation extends ContinuationImpl {
    public int label;
    public final MusicRepositoryImpl owner;
    public int pageIndex;
    public List tracks;
    public int offset;
    public PagingSource.LoadParams params;
    public int limit;
    public Object key;
    public Object result;

    public LoadPageContinuation(MusicRepositoryImpl owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Setting the top bit of label marks this call to owner.load as a resume carrying result. The
        // fields hold its locals between suspensions.
        this.label |= Integer.MIN_VALUE;
        return owner.load(null, this);
    }
}
