package app.music;

import java.util.List;

import h7.c_2;

public final class FetchTracksContinuation extends c_2 {
    
    public int label;
    public final ContactSelectionAdapter owner;
    public int offset;
    public List tracks;
    public Object result;

    public FetchTracksContinuation(ContactSelectionAdapter owner, final c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Setting the top bit of label tells fetchTracks it is resuming with result. The offset
        // and tracks fields keep its state between suspensions.
        return owner.fetchTracks(this);
    }
}
