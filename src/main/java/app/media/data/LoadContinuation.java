/*
 * Holds the suspended state of MusicRepository.invalidateCache. The resumed value is kept in
 * result, setting label's sign bit marks the call as a resumption, and pending keeps a Mutex
 * across the suspension.
 */
package app.media.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class LoadContinuation extends ContinuationImpl {
    public Mutex pending;
    public Object result;
    public int label;
    public final MusicRepository this$0;

    public LoadContinuation(MusicRepository musicRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = musicRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.invalidateCache(this);
    }
}
