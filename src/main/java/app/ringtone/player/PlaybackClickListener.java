/*
 * Turns clicks in a MusicPlayerFragment into view-model actions, with the mode fixed at
 * construction picking the action. Modes 0 and 2 move one step through the song list and reset
 * state to IDLE, mode 1 toggles between pausing and starting the current song, mode 3 only pauses,
 * and modes 4 to 7 start an operation on the fragment's song. The remaining mode opens a dialog
 * crediting the song's author and license. The view model's busy flag and playback state together
 * keep a second start from being queued while one is preparing.
 */
package app.ringtone.player;

import app.coroutine.DispatchRunnable;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.download.MusicPlayerActivity;

import java.util.List;

import android.view.ContextThemeWrapper;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class PlaybackClickListener implements View.OnClickListener {

    public final MusicPlayerFragment host;
    public final int mode;

    public PlaybackClickListener(MusicPlayerFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    /**
     * Called when a view has been clicked.
     */
    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                MusicPlayerViewModel vm = this.host.viewModel;
                MutableLiveData<Integer> ci = vm.currentIndex;
                Integer index = ci.getValue();
                // Only moves when a current index above 0 exists, so the first song has no
                // predecessor; playback is stopped before index - 1 and IDLE are handed on.
                if (index != null && index > 0) {
                    vm.stopPlayback();
                    ci.setValue(index - 1);
                    vm.playbackState.setValue(PlaybackState.IDLE);
                }
                return;

            case 1:
                MusicPlayerViewModel vm0 = this.host.viewModel;
                MutableLiveData<PlaybackState> ps = vm0.playbackState;
                Integer cIndex = vm0.currentIndex.getValue();
                if (cIndex != null && cIndex >= 0) {
                    PlaybackState currentState = ps.getValue();
                    PlaybackState psp = PlaybackState.PAUSED;
                    // From PLAYING the player is paused only if it really is playing, but busy is
                    // cleared either way so a later start is not blocked.
                    if (currentState == PlaybackState.PLAYING) {
                        MediaPlayer p = vm0.mediaPlayer;
                        if (p != null && p.isPlaying()) {
                            p.pause();
                            ps.setValue(psp);
                        }
                        vm0.busy = false;
                        return;
                    }
                    PlaybackState b = PlaybackState.BUFFERING;
                    // PAUSED, IDLE and COMPLETED all start playback from the song's URL; BUFFERING
                    // instead stops playback, and ERROR or a null state does nothing.
                    if (currentState == psp || currentState == PlaybackState.IDLE
                            || currentState == PlaybackState.COMPLETED) {
                        // busy or a BUFFERING state means a start is already underway, so a
                        // repeated tap is logged and ignored.
                        if (!vm0.busy && ps.getValue() != b) {
                            List songs = vm0.songList.getValue();
                            PlaybackState s = PlaybackState.ERROR;
                            // The index must fall inside the song list: a list of 3 accepts 0 to
                            // 2, anything else reports ERROR with an invalid-position message.
                            if (songs != null && cIndex >= 0 && cIndex < songs.size()) {
                                MediaItem song = (MediaItem) songs.get(cIndex);
                                String songUrl = song.url;
                                // A null or empty URL is reported as ERROR with a message instead
                                // of being passed on for playback.
                                if (songUrl == null || songUrl.isEmpty()) {
                                    Log.e("MusicPlayerViewModel",
                                            "Invalid ringtone URL for position: " + cIndex);
                                    ps.postValue(s);
                                    vm0.messageEvents.postValue("Error: Missing song URL");
                                    return;
                                }
                                // BUFFERING and busy are set before the submit so a tap arriving
                                // while the executor works is turned away by the check above.
                                ps.setValue(b);
                                vm0.busy = true;
                                vm0.executor.submit(new DispatchRunnable(12, vm0, songUrl));
                                return;
                            }
                            Log.e("MusicPlayerViewModel", "Invalid position for playback: " + cIndex);
                            ps.postValue(s);
                            vm0.messageEvents.postValue("Error: Invalid song position");
                            return;
                        }
                        Log.w("MusicPlayerViewModel",
                                "Already preparing or buffering, ignoring start request.");
                        return;
                    }
                    if (currentState == b) {
                        vm0.stopPlayback();
                    }
                }
                return;

            case 2:
                MusicPlayerViewModel vm1 = this.host.viewModel;
                List list = vm1.songList.getValue();
                MutableLiveData<Integer> cilv = vm1.currentIndex;
                Integer index0 = cilv.getValue();
                // Stops at the last song: with 5 songs index 3 moves on to 4 while index 4 does
                // nothing; an empty list gives size - 1 = -1 and never moves.
                if (list != null && index0 != null && index0 < list.size() - 1) {
                    vm1.stopPlayback();
                    cilv.setValue(index0 + 1);
                    vm1.playbackState.setValue(PlaybackState.IDLE);
                }
                return;

            case 3:
                MusicPlayerViewModel vm2 = this.host.viewModel;
                MediaPlayer p = vm2.mediaPlayer;
                // Same pause path as the PLAYING branch of mode 1, but without checking the stored
                // state first.
                if (p != null && p.isPlaying()) {
                    p.pause();
                    vm2.playbackState.setValue(PlaybackState.PAUSED);
                }
                vm2.busy = false;
                return;

            case 4:
                MusicPlayerViewModel vm3 = this.host.viewModel;
                int position = this.host.position;
                // Each operation mode records the requested action in operationState first (read
                // by completeSetRingtoneOperation), then starts the operation for the fragment's
                // own position, not the current index.
                vm3.operationState.setValue(OperationState.SETTING_RINGTONE);
                vm3.startSongOperation(position, OperationState.SETTING_RINGTONE);
                return;

            case 5:
                MusicPlayerViewModel vm4 = this.host.viewModel;
                int position0 = this.host.position;
                vm4.operationState.setValue(OperationState.SETTING_NOTIFICATION);
                vm4.startSongOperation(position0, OperationState.SETTING_NOTIFICATION);
                return;

            case 6:
                MusicPlayerViewModel vm5 = this.host.viewModel;
                int position1 = this.host.position;
                vm5.operationState.setValue(OperationState.SETTING_ALARM);
                vm5.startSongOperation(position1, OperationState.SETTING_ALARM);
                return;

            case 7:
                MusicPlayerViewModel vm6 = this.host.viewModel;
                int position2 = this.host.position;
                vm6.operationState.setValue(OperationState.DOWNLOAD_COMPLETE);
                vm6.startSongOperation(position2, OperationState.DOWNLOADING);
                return;

            default:
                // Credits need the hosting MusicPlayerActivity's song list and dialog slot, so
                // other hosts get nothing; the position must also lie inside that list.
                if (this.host.getActivity() instanceof MusicPlayerActivity) {
                    MusicPlayerActivity activity = (MusicPlayerActivity) this.host.getActivity();
                    int position3 = this.host.position;
                    List songs0 = activity.viewModel.songListView.getValue();
                    if (songs0 != null && position3 >= 0 && position3 < songs0.size()) {
                        MediaItem song0 = (MediaItem) songs0.get(position3);
                        Dialog d = activity.dialog;
                        // Any dialog still open is dismissed so repeated taps do not stack
                        // dialogs; the new one is stored back in activity.dialog for that reason.
                        if (d != null && d.isShowing()) {
                            d.dismiss();
                        }
                        TextView tv = new TextView(activity);
                        tv.setPadding(40, 10, 40, 10);
                        // Author and license become HTML links; the padding and non-breaking
                        // spaces only indent the text.
                        StringBuilder creditText = new StringBuilder("<br>&nbsp;&nbsp;&nbsp;Author: <a href=\"")
                                .append(song0.authorUrl)
                                .append("\">")
                                .append(song0.artist)
                                .append("</a><br><br>&nbsp;&nbsp;&nbsp;License: <a href=\"");
                        String licenseName = song0.license;
                        String licenseUrl = "https://creativecommons.org/publicdomain/zero/1.0/";
                        // The first matching substring wins, so order matters: a name with both
                        // "3.0" and "Unported" gets the 3.0 link, and "CC BY 4.0" gets the 4.0
                        // one; null or unmatched names keep the default link.
                        if (licenseName != null) {
                            if (licenseName.contains("3.0")) licenseUrl = "https://creativecommons.org/licenses/by/3.0/";
                            else if (licenseName.contains("4.0")) licenseUrl = "https://creativecommons.org/licenses/by/4.0/";
                            else if (licenseName.contains("2.0")) licenseUrl = "https://creativecommons.org/licenses/by/2.0/";
                            else if (licenseName.contains("1.0")) licenseUrl = "https://creativecommons.org/licenses/by/1.0/";
                            else if (licenseName.contains("2.5")) licenseUrl = "https://creativecommons.org/licenses/by-sa/2.5/deed.en";
                            else if (licenseName.contains("Unported")) licenseUrl = "https://creativecommons.org/licenses/by-sa/3.0/deed.en";
                            else if (licenseName.contains("Youtube")) licenseUrl = "https://creativecommons.org/licenses/by/3.0/";
                            else if (licenseName.contains("Mixkit")) licenseUrl = "https://mixkit.co/license/#sfxFree";
                        }
                        creditText.append(licenseUrl).append("\">").append(song0.license).append("</a><br>");
                        // Spanned HTML plus LinkMovementMethod makes the two links tappable inside
                        // the TextView.
                        Spanned creds = Html.fromHtml(creditText.toString());
                        tv.setText(new SpannableString(creds));
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        ContextThemeWrapper context = new ContextThemeWrapper(activity, R.style.SaveAsDialogTheme);
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                        builder.setTitle(R.string.text_dialog_title);
                        builder.setView(tv);
                        builder.setPositiveButton(R.string.button_ok, new FutureCallback());
                        activity.dialog = activity.showDialog(builder, "MusicPlayerActivity");
                    }
                }
        }
    }
}
