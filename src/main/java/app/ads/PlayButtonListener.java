/*
 * Click handler shared by several screens, with the action number picking the target's type and
 * behaviour. Action 1 shows a rewarded ad, 2 runs a DialogAction and 0 toggles play and pause in
 * MusicPlayerDialog. (AppCompat's dialog-button branch is left out; see src/libinternal.)
 */
package app.ads;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.download.RewardAdActivity;

import app.ringtone.player.RewardAdRunnable;
import app.support.AdapterHolder;
import dialogs.DialogAction;

public final class PlayButtonListener implements View.OnClickListener {

    public final int action;
    public final Object target;

    public PlayButtonListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 1: {
                RewardAdActivity a = (RewardAdActivity) target;
                // Once adShown is set, later clicks do nothing; when no ad is loaded, the flag is
                // set here and RewardAdRunnable runs on a new thread.
                if (!a.adShown) {
                    RewardedAd rewardedAd;
                    rewardedAd = a.rewardedAd;
                    if (rewardedAd != null) {
                        rewardedAd.show(a, new AdapterHolder(a, 15));
                    } else {
                        a.adShown = true;
                        new Thread(new RewardAdRunnable(a, 0)).start();
                    }
                }
                return;

            }
            case 2: {
                DialogAction holder = (DialogAction) target;
                holder.perform();
                return;

            }
            case 0: {
                MusicPlayerDialog dialog = (MusicPlayerDialog) target;
                ImageView playBtn = dialog.playButton;
                MediaPlayer mediaPlayer = dialog.player;
                int playingPos = dialog.playingPosition;
                boolean playing = mediaPlayer.isPlaying();
                // State 0 means playing; pausing stores playingPosition in state, and that value
                // is what the resume branch tests.
                if (playing && dialog.state == 0) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        dialog.state = playingPos;
                        playBtn.setImageResource(R.drawable.ic_play_main_audio);
                    }
                } else {
                    playBtn.setImageResource(R.drawable.ic_paush_main_audio);
                    int state = dialog.state;
                    int stoppedState = dialog.stoppedState;
                    // stoppedState means the track must be prepared again, so startPlayback is
                    // used; a paused track resumes in place, state returns to 0 and the progress
                    // updater is scheduled after 100 ms.
                    if (state == stoppedState) {
                        dialog.startPlayback();
                    } else if (state == playingPos && mediaPlayer != null) {
                        mediaPlayer.start();
                        dialog.state = 0;
                        Handler handler = dialog.handler;
                        handler.postDelayed(dialog.progressUpdater, 100L);
                    }
                }
                return;
            }
        }
    }
}
