/*
 * Continuation for ConfigStore.load. On resume, invokeSuspend saves the resumed value, sets the
 * sign bit of label and re-enters load with this object.
 */
package sessionconfig;

public final class ConfigRepoContinuation extends h7.c_2 {
    public Object result;
    public int label;
    public final ConfigStore owner;
    public ConfigStore savedStore;

    public ConfigRepoContinuation(ConfigStore configStore, h7.c_2 continuation) {
        super(continuation);
        this.owner = configStore;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.load(this);
    }
}
