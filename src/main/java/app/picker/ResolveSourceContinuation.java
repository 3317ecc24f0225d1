/*
 * Holds the suspended state of MediaPlayerController.resolveSource: the track, the uri and the
 * flags are kept here between suspension points. invokeSuspend stores the resumed value, sets the
 * high bit of flags and calls resolveSource again with this object.
 */
package app.picker;

import android.net.Uri;

public final class ResolveSourceContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public model.ContactFilterParams track;
    public Uri uri;
    public Object result;
    public int flags;
    public final MediaPlayerController owner;

    public ResolveSourceContinuation(MediaPlayerController mediaSource, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = mediaSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.flags |= Integer.MIN_VALUE;
        // null is passed because the real inputs are read back from this object's fields.
        return this.owner.resolveSource(null, this);
    }
}
