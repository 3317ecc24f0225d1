/*
 * Holds the suspended state of MediaPlayerController.stop, keeping the mutex between suspension
 * points. On resume, invokeSuspend stores the result, sets the high bit of flags and calls the
 * static stop again with the owner and this object.
 */
package app.picker;

public final class StopContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public kotlinx.coroutines.sync.Mutex mutex;
    public Object result;

    public int flags;

    public final MediaPlayerController owner;

    public StopContinuation(MediaPlayerController mediaSource, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = mediaSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.stop(this);
    }
}
