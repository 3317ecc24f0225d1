/*
 * Holds the suspended state of MusicRepository.deleteTrack. On resumption it stores the result,
 * sets label's sign bit to mark a resumption, and re-enters deleteTrack with this object as its
 * continuation.
 */
package app.media.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class QueryContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MusicRepository this$0;

    public QueryContinuation(MusicRepository musicRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = musicRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object deleteTrack = this.this$0.deleteTrack(null, this);
        // The suspension marker and the Result come back unchanged.
        return deleteTrack;
    }
}
