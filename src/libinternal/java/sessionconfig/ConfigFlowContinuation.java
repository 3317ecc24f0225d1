/*
 * Continuation for ConfigRepository.update. On resume it saves the value, sets the sign bit of
 * label and re-enters update with a null first argument and this object.
 */
package sessionconfig;

public final class ConfigFlowContinuation extends h7.c_2 {
    public Object result;
    public int label;
    public final ConfigRepository owner;

    public ConfigFlowContinuation(ConfigRepository configRepository, h7.c_2 continuation) {
        super(continuation);
        this.owner = configRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.update(null, this);
    }
}
