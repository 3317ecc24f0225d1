/*
 * Made by showSaveDialog and not kept: it only remembers the editor and a kind.
 */
package editor;

import com.zalledex.ringtone.RingdroidEditActivity;

public final class SaveActionCallback {
    public final RingdroidEditActivity activity;
    public final int kind;

    public SaveActionCallback(RingdroidEditActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }
}
