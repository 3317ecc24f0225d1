/*
 * Holds the suspended state of MediaPlayerController.prepare: the track, the opened source and the
 * mutex it works with stay here while it waits. On resume, invokeSuspend stores the result, sets
 * the high bit of flags and calls the static prepare again with the owner and this object.
 */
package app.picker;

public final class OpenSourceContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public model.ContactFilterParams track;
    public OpenedDataSource source;
    public kotlinx.coroutines.sync.Mutex mutex;
    public Object result;

    public int flags;

    public final MediaPlayerController owner;

    public OpenSourceContinuation(MediaPlayerController mediaSource, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = mediaSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.prepare(null, this);
    }
}
