/*
 * Receives the save dialog's answer (name in obj, type index in arg1) and starts the save.
 */
package editor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalledex.ringtone.RingdroidEditActivity;

public final class SaveNameHandler extends Handler {
    public final RingdroidEditActivity activity;
    public final boolean realSave;

    public SaveNameHandler(RingdroidEditActivity activity, boolean realSave) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.realSave = realSave;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.savedMode = msg.arg1;
        activity.saveRingtone((CharSequence) msg.obj, realSave);
    }
}
