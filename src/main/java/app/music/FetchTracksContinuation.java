/*
 * Keeps the locals of MusicRepositoryImpl.fetchTracks (offset, tracks) across suspensions;
 * invokeSuspend stores the resumed value in result, sets the top bit of label to mark a resume,
 * and calls fetchTracks again with this object.
 */
package app.music;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchTracksContinuation extends ContinuationImpl {
    
    public int label;
    public final MusicRepositoryImpl owner;
    public int offset;
    public List tracks;
    public Object result;

    public FetchTracksContinuation(MusicRepositoryImpl owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.fetchTracks(this);
    }
}
