/*
 * Posted by RingtoneSaveThread when its write worked. After a copy (no output path) the paste menu
 * item is refreshed; after a cut the editor reopens on the file without the cut part.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;

import com.zalledex.ringtone.RingdroidEditActivity;

public final class SaveThreadResult implements Runnable {
    public final RingtoneSaveThread thread;
    public final String outPath;
    public final int format;

    public SaveThreadResult(RingtoneSaveThread thread, String outPath, int format) {
        this.thread = thread;
        this.outPath = outPath;
        this.format = format;
    }

    @Override
    public void run() {
        RingdroidEditActivity activity = thread.activity;
        activity.invalidateOptionsMenu();
        if (outPath == null || activity.writeResult != 0) {
            return;
        }
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse(outPath));
        edit.putExtra("was_get_content_intent", activity.wasGetContentIntent);
        edit.setClass(activity, RingdroidEditActivity.class);
        activity.startActivity(edit);
        activity.finish();
    }
}
