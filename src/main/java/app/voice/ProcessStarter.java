/*
 * Runnable that starts processing on the given activity for the first URI, with the stored title,
 * subtitle and position. All values are captured at construction and read once in run.
 */
package app.voice;

import android.net.Uri;

import com.zalledex.ringtone.voicechanger.VoiceChangerPlayerActivity;

public final class ProcessStarter implements Runnable {
    public final VoiceChangerPlayerActivity activity;
    public final Uri[] uris;
    public final String title;
    public final String subtitle;
    public final int position;

    public ProcessStarter(VoiceChangerPlayerActivity activity, Uri[] uris, String title, String subtitle,
                   final int position) {
            this.activity = activity;
            this.uris = uris;
            this.title = title;
            this.subtitle = subtitle;
            this.position = position;
        }

    @Override
    public final void run() {
        int i = VoiceChangerPlayerActivity.classInitMarker;
        // Only the first element is used, so an empty array throws ArrayIndexOutOfBoundsException.
        Uri uri = this.uris[0];
        this.activity.startProcessing(uri, this.title, this.subtitle, this.position);
    }
}
