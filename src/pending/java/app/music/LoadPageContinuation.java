package app.music;

import java.util.List;

import h7.c_2;

import p1.t1_2;

public final class LoadPageContinuation extends c_2 {
    public int label;
    public final ContactSelectionAdapter owner;
    public int pageIndex;
    public List tracks;
    public int offset;
    public t1_2 params;
    public int limit;
    public Object key;
    public Object result;

    public LoadPageContinuation(ContactSelectionAdapter owner, final c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Setting the top bit of label marks this call to owner.b as a resume carrying result. The
        // fields hold its locals between suspensions.
        this.label |= Integer.MIN_VALUE;
        return owner.b(null, this);
    }
}
