package app.media.data;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public h8.d_2 pending;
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
        // The sign bit marks a resumption so that reset continues from its saved state. The result
        // of reset is returned unwrapped.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.reset(this);
    }
}
