/*
 * Carries out deferred work for several screens. Each case casts first and second to the types its
 * kind expects, so a wrong pairing fails with ClassCastException when run is called. Some kinds
 * work together: kind 5 reads song metadata and posts a kind 6 instance through runOnUiThread to
 * apply it. Kind 10 builds a MediaPlayer that reports back to the view model, and kind 11 starts a
 * prepared player only if it is still the view model's current one. The other kinds update player
 * buttons, folder lists, permission state, an ad banner and the display of text-to-speech errors,
 * and any kind with no case returns without doing anything.
 */
package app.coroutine;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalledex.ringtone.ChooseContactActivity;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;
import com.zalledex.ringtone.filebrowser.HiddenFolderList;
import com.zalledex.ringtone.filebrowser.ShowFolderList;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

import app.filebrowser.FolderItemClickListener;
import app.listeners.TtsSaveCallback;
import app.permission.PermissionHelper;
import app.permission.PermissionType;
import app.ringtone.player.DelayedErrorTask;
import app.ringtone.player.DownloadFailureListener;
import app.ringtone.player.MusicPlayerFragment;
import app.ringtone.player.MusicPlayerViewModel;
import app.ringtone.player.PlaybackState;
import app.support.AdapterHolder;
import comparators.EntryComparator;
import editor.SongMetadataReader;

import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Runs one of several small tasks, chosen by kind, on the two stored values. */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    /**
     * first is cast to the object the case acts on, and second to the argument it needs.
     */
    public final Object first;
    public final Object second;

    public DispatchRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object first = this.first;
        Object second = this.second;
        switch (i) {
            case 4:
                ChooseContactActivity chooseContactActivity = (ChooseContactActivity) first;
                // The cast requires second to be a String. The chosen contact's uri and name are
                // cleared before finish, so nothing selected survives the failure.
                Toast.makeText(chooseContactActivity, (String) second, Toast.LENGTH_SHORT).show();
                chooseContactActivity.selectedContactUri = null;
                chooseContactActivity.selectedContactName = null;
                chooseContactActivity.finish();
                return;
            case 5:
                RingdroidEditActivity ringdroidEditActivity = (RingdroidEditActivity) first;
                SongMetadataReader metadataReader = new SongMetadataReader(ringdroidEditActivity.getApplicationContext(), (String) second);
                try {
                    // A failure in read is only logged. The reader is still passed on, so kind 6
                    // copies whatever artist and title it holds, which may be unset.
                    metadataReader.read();
                } catch (Exception readException) {
                    Log.e("SongMetadataReader", "Error reading metadata for: " + metadataReader.path, readException);
                }
                // runOnUiThread runs the kind 6 instance at once when the caller is already on the
                // UI thread, and otherwise posts it there.
                ringdroidEditActivity.runOnUiThread(new DispatchRunnable(6, ringdroidEditActivity, metadataReader));
                return;
            case 6:
                RingdroidEditActivity ringdroidEditActivity2 = (RingdroidEditActivity) first;
                SongMetadataReader loadedMetadata = (SongMetadataReader) second;
                // By the time this runs the activity may be finishing or destroyed; both cases
                // skip the update. Without an action bar only artist and title are stored.
                if (ringdroidEditActivity2.isFinishing()) {
                    return;
                }
                if (!ringdroidEditActivity2.isDestroyed()) {
                    ringdroidEditActivity2.artist = loadedMetadata.artist;
                    ringdroidEditActivity2.title = loadedMetadata.title;
                    if (ringdroidEditActivity2.getSupportActionBar() != null) {
                        ringdroidEditActivity2.getSupportActionBar().setTitle(ringdroidEditActivity2.buildTitle());
                        return;
                    }
                    return;
                }
                return;
            case 10:
                MusicPlayerViewModel viewModel = (MusicPlayerViewModel) first;
                Uri uri = (Uri) second;
                MutableLiveData errorMessage = viewModel.messageEvents;
                PlaybackState errorState = PlaybackState.ERROR;
                MutableLiveData stateData = viewModel.playbackState;
                Context context = viewModel.getApplication();
                try {
                    // The previous player is released before the new one is stored in mediaPlayer,
                    // so the old instance is no longer the current one.
                    viewModel.releasePlayer();
                    viewModel.mediaPlayer = new MediaPlayer();
                    viewModel.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(2).setUsage(1).build());
                    // getClass() only throws NullPointerException here when getApplication()
                    // returned null.
                    context.getClass();
                    viewModel.mediaPlayer.setDataSource(context, uri);
                    // The view model is registered for prepared, completion and error events
                    // before prepareAsync, which returns before preparation finishes, so this case
                    // ends without playback having started.
                    viewModel.mediaPlayer.setOnPreparedListener(viewModel);
                    viewModel.mediaPlayer.setOnCompletionListener(viewModel);
                    viewModel.mediaPlayer.setOnErrorListener(viewModel);
                    viewModel.mediaPlayer.prepareAsync();
                    return;
                } catch (IOException ioException) {
                    Log.e("MusicPlayerViewModel", "Error setting data source", ioException);
                    stateData.setValue(errorState);
                    context.getClass();
                    errorMessage.setValue(context.getString(R.string.error_playing_song));
                    viewModel.busy = false;
                    viewModel.releasePlayer();
                    return;
                } catch (IllegalStateException illegalStateException) {
                    Log.e("MusicPlayerViewModel", "Illegal state during MediaPlayer setup", illegalStateException);
                    stateData.setValue(errorState);
                    context.getClass();
                    errorMessage.setValue(context.getString(R.string.error_playing_song));
                    viewModel.busy = false;
                    viewModel.releasePlayer();
                    return;
                }
            case 11:
                MusicPlayerViewModel viewModel2 = (MusicPlayerViewModel) first;
                MediaPlayer preparedPlayer = (MediaPlayer) second;
                // busy is cleared before the staleness check, so even an outdated callback ends
                // the busy state.
                viewModel2.busy = false;
                MediaPlayer currentPlayer = viewModel2.mediaPlayer;
                // Example: if kind 10 runs twice, player A is replaced by B in mediaPlayer, and
                // when A later reports ready it is released here instead of started; errors from
                // release are ignored.
                if (currentPlayer == null || currentPlayer != preparedPlayer) {
                    Log.w("MusicPlayerViewModel", "onPrepared received for an outdated MediaPlayer instance.");
                    if (preparedPlayer != null) {
                        try {
                            preparedPlayer.release();
                            return;
                        } catch (Exception releaseError) {
                            return;
                        }
                    }
                    return;
                }
                currentPlayer.start();
                viewModel2.playbackState.setValue(PlaybackState.PLAYING);
                // A negative pendingPosition means no seek is pending. A stored position is
                // applied once after start and then reset to -1.
                int seekPosition = viewModel2.pendingPosition;
                // Example: with pendingPosition 5000, the player seeks to 5000 ms right after
                // start and the field becomes -1, so a later prepare does not seek again.
                if (seekPosition >= 0) {
                    viewModel2.mediaPlayer.seekTo(seekPosition);
                    viewModel2.pendingPosition = -1;
                }
                return;
            case 12:
                MusicPlayerViewModel viewModel3 = (MusicPlayerViewModel) first;
                String url = (String) second;
                try {
                    // Asks storage for the download URL of the path under this child and returns
                    // without waiting. Success goes to StreamUrlListener and failure to
                    // DownloadFailureListener, both built with the view model.
                    viewModel3.storage.child(url).getDownloadUrl().addOnSuccessListener(new StreamUrlListener(viewModel3, 1)).addOnFailureListener(new DownloadFailureListener(viewModel3, 0));
                    return;
                } catch (Exception fetchException) {
                    Log.e("MusicPlayerViewModel", "Error initiating URL fetch", fetchException);
                    viewModel3.mainHandler.post(new DelayedErrorTask(viewModel3, 1));
                    return;
                }
            case 13:
                MusicPlayerFragment fragment = (MusicPlayerFragment) first;
                PlaybackState state = (PlaybackState) second;
                // The update is skipped when the fragment is detached, has no view, or the live
                // state no longer equals the state this task was created with, so a stale post
                // cannot overwrite newer controls.
                if (fragment.isAdded() && fragment.getView() != null && fragment.viewModel.playbackState.getValue() == state) {
                    // Ordinals 0 and 3 to 5 fall through to the play-button branch below, 2 sets
                    // the pause icon and its description, and 1 only changes the visibility of the
                    // two views. Any other ordinal returns without touching the views.
                    int ordinal = state.ordinal();
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            MusicPlayerFragment.setViewVisibility(8, fragment.playButton);
                            MusicPlayerFragment.setViewVisibility(0, fragment.loadingIndicator);
                            return;
                        } else if (ordinal == 2) {
                            fragment.playButton.setImageResource(R.drawable.pause_circle);
                            fragment.playButton.setContentDescription(fragment.getString(R.string.pause_button_desc));
                            MusicPlayerFragment.setViewVisibility(0, fragment.playButton);
                            MusicPlayerFragment.setViewVisibility(8, fragment.loadingIndicator);
                            return;
                        } else if (!(ordinal == 3 || ordinal == 4 || ordinal == 5)) {
                            return;
                        }
                    }
                    fragment.playButton.setImageResource(R.drawable.play_circle);
                    fragment.playButton.setContentDescription(fragment.getString(R.string.play_button_desc));
                    MusicPlayerFragment.setViewVisibility(0, fragment.playButton);
                    MusicPlayerFragment.setViewVisibility(8, fragment.loadingIndicator);
                    return;
                }
                return;
            case 15:
                HiddenFolderList hiddenFolderList = (HiddenFolderList) first;
                // The map replaces folders as a whole before updateList works from it.
                hiddenFolderList.folders = (HashMap) second;
                hiddenFolderList.updateList();
                return;
            case 16:
                ShowFolderList showFolderList = (ShowFolderList) first;
                showFolderList.folders = (HashMap) second;
                View view = showFolderList.loadingView;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                // Entries are copied into a list so EntryComparator(4) can sort them, because a
                // HashMap keeps no order.
                List entries = new ArrayList(showFolderList.folders.entrySet());
                entries.sort(new EntryComparator(4));
                // Every run builds a new adapter and a new click listener, replacing any set
                // earlier.
                showFolderList.adapter = new FolderListAdapter(0, showFolderList, entries);
                showFolderList.listView.setAdapter(showFolderList.adapter);
                showFolderList.listView.setOnItemClickListener(new FolderItemClickListener(showFolderList, 1));
                if (entries.size() > 0) {
                    showFolderList.emptyView.setVisibility(View.GONE);
                    showFolderList.listView.setVisibility(View.VISIBLE);
                } else {
                    showFolderList.emptyView.setVisibility(View.VISIBLE);
                    showFolderList.emptyView.setText(R.string.no_hidden_folder_text);
                    showFolderList.listView.setVisibility(View.GONE);
                }
                // The result is set whether or not any folder was found.
                showFolderList.setResult(Activity.RESULT_OK);
                return;
            case 20:
                PermissionHelper manager = (PermissionHelper) first;
                PermissionType entry = (PermissionType) second;
                // manager.pendingRequest is cleared on both branches before c is called. The flag passed to c
                // records which branch ran.
                if (manager.isGranted(entry)) {
                    manager.resetRequestState(entry);
                    manager.pendingRequest = null;
                    manager.notifyResult(entry, true);
                    return;
                }
                manager.recordDenial(entry);
                manager.pendingRequest = null;
                manager.notifyResult(entry, false);
                return;
            case 24:
                TextToSpeechActivity textToSpeechActivity = (TextToSpeechActivity) first;
                FrameLayout frameLayout = (FrameLayout) second;
                textToSpeechActivity.adView = new AdView(textToSpeechActivity);
                textToSpeechActivity.adView.setAdUnitId(textToSpeechActivity.getString(R.string.ad_banner_unit_id));
                // The frame is emptied before the new AdView is added, so running this again
                // leaves one banner in it.
                frameLayout.removeAllViews();
                frameLayout.addView(textToSpeechActivity.adView);
                DisplayMetrics metrics = BannerHelpers.displayMetrics(textToSpeechActivity.getWindowManager().getDefaultDisplay());
                float density = metrics.density;
                FrameLayout container = (FrameLayout) textToSpeechActivity.findViewById(R.id.ad_view_container);
                // Width falls back to the screen width in pixels when the container is missing or
                // not yet laid out and reports 0.
                float width = container != null ? (float) container.getWidth() : 0.0f;
                if (width == 0.0f) {
                    width = (float) metrics.widthPixels;
                }
                // Dividing by density converts pixels to dp for the adaptive size; for example,
                // 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392.
                AdSize currentOrientationAnchoredAdaptiveBannerAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(textToSpeechActivity, (int) (width / density));
                AdRequest adRequest = BannerHelpers.bannerRequest(textToSpeechActivity.adView, currentOrientationAnchoredAdaptiveBannerAdSize);
                textToSpeechActivity.adView.loadAd(adRequest);
                return;
            case 25:
                TextToSpeechActivity textToSpeechActivity2 = (TextToSpeechActivity) first;
                String errorCode = (String) second;
                // The loading and saving flags are cleared even when the activity is finishing or
                // destroyed; only the messages are skipped then.
                textToSpeechActivity2.setLoading(false);
                textToSpeechActivity2.setSaving(false);
                if (!(textToSpeechActivity2.isFinishing() || textToSpeechActivity2.isDestroyed())) {
                    // The two language codes give a toast. A null or empty code, or "timeout",
                    // gives the plain synthesis warning, and any other code is appended after ":
                    // ", e.g. "network" gives the warning text followed by ": network".
                    if ("ERROR_LANGUAGE_NOT_SUPPORTED".equals(errorCode) || "ERROR_LANGUAGE_MISSING_DATA".equals(errorCode)) {
                        Toast.makeText(textToSpeechActivity2, textToSpeechActivity2.getString(R.string.tts_error_language_not_supported), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (TextUtils.isEmpty(errorCode) || "timeout".equals(errorCode)) {
                        textToSpeechActivity2.showWarning(textToSpeechActivity2.getString(R.string.tts_error_synthesis_failed));
                        return;
                    } else {
                        textToSpeechActivity2.showWarning(textToSpeechActivity2.getString(R.string.tts_error_synthesis_failed) + ": " + errorCode);
                        return;
                    }
                }
                return;
            case 26:
                TextToSpeechActivity textToSpeechActivity3 = (TextToSpeechActivity) first;
                Exception exception = (Exception) second;
                textToSpeechActivity3.setLoading(false);
                textToSpeechActivity3.setSaving(false);
                // Unlike kind 25 there is no finishing or destroyed check. If getMessage returns
                // null, string concatenation prints "null" after the colon.
                textToSpeechActivity3.showWarning(textToSpeechActivity3.getString(R.string.tts_error_mixing_failed) + ": " + exception.getMessage());
                return;
            case 27:
                AdapterHolder holder = (AdapterHolder) first;
                String errorCode2 = (String) second;
                ((TextToSpeechActivity) holder.delegate).previewing = false;
                ((TextToSpeechActivity) holder.delegate).updatePlayButton();
                // The preview flag and play button are reset for every code. Only the two language
                // codes also show a toast, and other codes stay silent.
                if ("ERROR_LANGUAGE_NOT_SUPPORTED".equals(errorCode2) || "ERROR_LANGUAGE_MISSING_DATA".equals(errorCode2)) {
                    Context context2 = (TextToSpeechActivity) holder.delegate;
                    Toast.makeText(context2, context2.getString(R.string.tts_error_language_not_supported), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 28:
                TtsSaveCallback mixCallback = (TtsSaveCallback) first;
                Exception exception2 = (Exception) second;
                TextToSpeechActivity textToSpeechActivity4 = mixCallback.activity;
                // Only loading is cleared here, not saving as in kind 26, before the
                // mixing-failure warning is shown on the callback's activity.
                textToSpeechActivity4.setLoading(false);
                textToSpeechActivity4.showWarning(textToSpeechActivity4.getString(R.string.tts_error_mixing_failed) + ": " + exception2.getMessage());
                return;
        }
    }
}
