/*
 * Starts the streamed preview of one row of RingtoneCategoryActivity (mode 2) once its stream URL
 * is known: builds a MediaPlayer for the URL and prepares it asynchronously, with
 * PlayerPreparedListener starting playback and PlayerErrorListener / the activity's completion
 * callback cleaning up. The player becomes the activity's mediaPlayer only while that row is still
 * the playing one; otherwise it is dropped.
 */
package download;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.zalledex.ringtone.download.RingtoneCategoryActivity;

import app.ringtone.player.PlayerErrorListener;
import app.ringtone.player.PlayerPreparedListener;

public final class DownloadTask implements Runnable {
    public final RingtoneCategoryActivity activity;
    public final int position;
    public final int mode;
    public final Uri uri;

    public DownloadTask(RingtoneCategoryActivity activity, int position, int mode, Uri uri) {
        this.activity = activity;
        this.position = position;
        this.mode = mode;
        this.uri = uri;
    }

    @Override
    public void run() {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
            player.setDataSource(activity, uri);
            player.setOnPreparedListener(new PlayerPreparedListener(activity, position));
            player.setOnErrorListener(new PlayerErrorListener(activity, position));
            player.setOnCompletionListener(activity);
        } catch (Exception e) {
            Log.e("RingtoneCategory", "Cannot open preview " + uri, e);
            player.release();
            activity.stopPlaybackAt(position);
            return;
        }
        MediaPlayer previous = null;
        synchronized (activity.lock) {
            if (activity.playingPosition != position || activity.isFinishing() || activity.isDestroyed()) {
                player.release();
                return;
            }
            previous = activity.mediaPlayer;
            activity.mediaPlayer = player;
            player.prepareAsync();
        }
        if (previous != null && previous != player) {
            try {
                previous.release();
            } catch (Exception ignored) {
            }
        }
    }
}
