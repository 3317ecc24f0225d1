/*
 * Continuation for RefreshingConfigSource.refresh. On resume, invokeSuspend stores the resumed
 * value in result, sets the sign bit of label and calls refresh again with this same object.
 */
package sessionconfig;

public final class ConfigContinuation extends h7.c_2 {
    public Object result;
    public Object savedRef;
    public int label;
    public h8.a_2 mutex;
    public final RefreshingConfigSource owner;

    public ConfigContinuation(RefreshingConfigSource configSource, h7.c_2 continuation) {
        super(continuation);
        this.owner = configSource;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.refresh(this);
    }
}
