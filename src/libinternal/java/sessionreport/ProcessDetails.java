/*
 * Immutable value holding a process's name, pid, importance and default-process flag, with
 * equality, hashing and text form computed over all four fields.
 */
package sessionreport;

public final class ProcessDetails extends ProcessInfoBase {
    public final boolean defaultProcess;
    public final String processName;
    public final int pid;
    public final int importance;

    public ProcessDetails(boolean defaultProcess, String processName, int pid, int importance) {
        this.processName = processName;
        this.pid = pid;
        this.importance = importance;
        this.defaultProcess = defaultProcess;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ProcessInfoBase) {
            ProcessDetails processInfoBase = (ProcessDetails) ((ProcessInfoBase) obj);
            // processName is dereferenced without a null check, so both equals and hashCode need
            // it non-null.
            return this.processName.equals(processInfoBase.processName) && this.pid == processInfoBase.pid && this.importance == processInfoBase.importance && this.defaultProcess == processInfoBase.defaultProcess;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with XOR and then multiplied by 1000003; the boolean contributes
        // 1231 or 1237, the same values Boolean.hashCode uses, so objects that are equal here
        // always hash alike.
        return (((((this.processName.hashCode() ^ 1000003) * 1000003) ^ this.pid) * 1000003) ^ this.importance) * 1000003 ^ (this.defaultProcess ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "ProcessDetails{processName=" + this.processName + ", pid=" + this.pid + ", importance=" + this.importance + ", defaultProcess=" + this.defaultProcess + "}";
    }
}
