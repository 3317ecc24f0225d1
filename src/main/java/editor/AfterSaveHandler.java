/*
 * Runs the button picked in the after-save dialog of a ringtone (arg1 is the button's id): make
 * it the default ringtone, give it to a contact, share it, or nothing more.
 */
package editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.zalledex.ringtone.ChooseContactActivity;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;

import java.io.File;

import app.ads.RingdroidUiRunnable;

public final class AfterSaveHandler extends Handler {
    public final RingdroidEditActivity activity;
    public final String savedPath;
    public final String title;

    public AfterSaveHandler(RingdroidEditActivity activity, String savedPath, String title) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.savedPath = savedPath;
        this.title = title;
    }

    /**
     * Sets the saved sound as the default for request 1 (ringtone) or 2 (notification). Without
     * the right to change system settings the system screen for it opens first, and onResume
     * finishes the job.
     */
    public static void makeDefault(RingdroidEditActivity activity, int request) {
        activity.permissionRequest = request;
        if (Settings.System.canWrite(activity)) {
            activity.handler.post(new RingdroidUiRunnable(activity, 5));
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    private Uri savedUri() {
        return activity.outputUri != null ? activity.outputUri : Uri.fromFile(new File(savedPath));
    }

    @Override
    public void handleMessage(Message msg) {
        int id = msg.arg1;
        if (id == R.id.button_make_default) {
            makeDefault(activity, 1);
        } else if (id == R.id.button_choose_contact) {
            Intent intent = new Intent(Intent.ACTION_EDIT, savedUri());
            intent.setClass(activity, ChooseContactActivity.class);
            activity.startActivityForResult(intent, 2);
        } else if (id == R.id.button_email_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_STREAM, savedUri());
            share.putExtra(Intent.EXTRA_SUBJECT, title);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(Intent.createChooser(share, title), 3);
        } else {
            activity.showReviewAfterSave();
        }
    }
}
