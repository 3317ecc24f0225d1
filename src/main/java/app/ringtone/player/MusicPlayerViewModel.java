/*
 * Keeps the song list, the player state and the download-and-set operation state of the music
 * player screen, and drives one MediaPlayer through its prepared, completion and error callbacks.
 * Each holder field has a ...View twin that refers to the same object. Long work goes to a
 * single-thread executor, and results from the player callbacks and failure listeners are posted
 * through mainHandler, so state changes run on the main looper. startSongOperation records an
 * operation in operationStatus, and completeSetRingtoneOperation later applies the file from
 * fileEvents according to operationState.
 */
package app.ringtone.player;

import app.coroutine.DispatchRunnable;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.emojicompat.TaskRunnable;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import app.ringtone.AppConstants;
import com.zalledex.ringtone.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicPlayerViewModel extends AndroidViewModel implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "MusicPlayerViewModel";
    /**
     * Null whenever no player is held. releasePlayer always nulls it, even after an exception.
     */
    public MediaPlayer mediaPlayer;
    public final MutableLiveData<PlaybackState> playbackState = new MutableLiveData<>(PlaybackState.IDLE);
    /**
     * The same object as playbackState, not a copy. The other ...View fields follow this pattern.
     */
    public final MutableLiveData<PlaybackState> playbackStateView = playbackState;
    public final MutableLiveData<Integer> currentIndex = new MutableLiveData<>(-1);
    public final MutableLiveData<Integer> currentIndexView = currentIndex;
    public final MutableLiveData<List<MediaItem>> songList = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<List<MediaItem>> songListView = songList;
    public final MutableLiveData<OperationState> operationState = new MutableLiveData<>(OperationState.NONE);
    public final MutableLiveData<OperationState> operationStateView = operationState;
    /**
     * Distinct from operationState: startSongOperation checks and records progress here, while
     * completeSetRingtoneOperation reads operationState to choose the action.
     */
    public final MutableLiveData<OperationState> operationStatus = new MutableLiveData<>(OperationState.NONE);
    public final MutableLiveData<OperationState> operationStatusView = operationStatus;
    /**
     * The streams a player page follows while it is the current page; the same objects as
     * playbackState and operationStatus.
     */
    public final MutableLiveData<PlaybackState> playbackStateForCurrentIndex = playbackState;
    public final MutableLiveData<OperationState> operationStatusForCurrentIndex = operationStatus;
    public final MutableLiveData<String> messageEvents = new MutableLiveData<>();
    public final MutableLiveData<String> messageEventsView = messageEvents;
    public final MutableLiveData<File> fileEvents = new MutableLiveData<>();
    public final MutableLiveData<File> fileEventsView = fileEvents;

    /**
     * A single worker runs submitted operations one at a time, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean busy = false;

    public int pendingPosition = -1;

    public final StorageReference storage = FirebaseStorage.getInstance().getReference();

    public MusicPlayerViewModel(Application application) {
        super(application);
    }

    // Creates a new, uniquely named file in Music/RingtoneMaker (or external storage as fallback).
    public static File createUniqueFile(String baseName, String extension) {
        // Returns null when the fallback root is not writable, or when no free name could be
        // created.
        File musicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        File directory = new File(musicDirectory, "RingtoneMaker");
        boolean exists = directory.exists();
        File createdFile = null;
        if (!exists && !directory.mkdirs()) {
            Log.e(TAG, "Failed to create directory: " + directory.getAbsolutePath());
            directory = Environment.getExternalStorageDirectory();
            if (!directory.canWrite()) {
                return null;
            }
        }
        for (int attempt = 0; attempt < 100; attempt++) {
            // Attempt 0 uses the bare name and later attempts append the counter: "tone" and
            // ".mp3" give tone.mp3, then tone1.mp3, up to tone99.mp3.
            String fileName = attempt == 0 ? baseName.concat(extension) : baseName + attempt + extension;
            File candidate = new File(directory, fileName);
            if (!candidate.exists()) {
                try {
                    // createNewFile returns false if the file appeared after the exists check, so
                    // the loop moves on to the next name instead of reusing that one.
                    if (candidate.createNewFile()) {
                        createdFile = candidate;
                        break;
                    }
                } catch (IOException e) {
                    Log.w(TAG, "IOException checking/creating file " + candidate.getName() + ", trying next.", e);
                }
            }
        }
        if (createdFile == null) {
            Log.e(TAG, "Could not create unique file name after 100 attempts.");
        }
        return createdFile;
    }

    @Override
    public final void onCleared() {
        // The player is released first. shutdown lets already submitted tasks finish but accepts
        // no new ones.
        releasePlayer();
        if (playbackState != null) {
            playbackState.postValue(PlaybackState.IDLE);
        }
        executor.shutdown();
    }

    /**
     * operationState and fileEvents must both be set before this call. Without the permission
     * flag, it reports the denial and passes ERROR to operationStatus. With the flag, it applies
     * the file as ringtone, notification or alarm, sends the message, and passes NONE to
     * operationStatus on success or ERROR on an exception.
     */
    public final void completeSetRingtoneOperation(boolean permissionGrantedByActivity) {
        OperationState currentOpState = operationState.getValue();
        File resultFile = fileEvents.getValue();

        // When there is no file or no set action pending, operationStatus goes back to NONE, not
        // ERROR.
        if (resultFile == null || currentOpState == OperationState.NONE || currentOpState == OperationState.DOWNLOADING) {
            Log.w(TAG, "completeSetRingtoneOperation called in invalid state or with null file.");
            operationStatus.setValue(OperationState.NONE);
            return;
        }

        Context context = getApplication();
        String message;
        OperationState finalState = OperationState.ERROR;

        if (permissionGrantedByActivity || currentOpState == OperationState.DOWNLOADING) {
            final String filePath = resultFile.getAbsolutePath();
            try {
                switch (currentOpState) {
                    case SETTING_RINGTONE:
                        AppConstants.setDefaultRingtone(context, filePath, false);
                        message = context.getString(R.string.default_ringtone_success_message);
                        finalState = OperationState.NONE;
                        break;
                    case SETTING_NOTIFICATION:
                        AppConstants.setDefaultNotification(context, filePath, false);
                        message = context.getString(R.string.default_notification_success_message);
                        finalState = OperationState.NONE;
                        break;
                    case SETTING_ALARM:
                        AppConstants.setAlarmSound(context, filePath, false);
                        message = context.getString(R.string.set_alarm_successful);
                        finalState = OperationState.NONE;
                        break;
                    // Other states, such as DOWNLOAD_COMPLETE or ERROR, return early and leave
                    // operationState unchanged.
                    default:
                        Log.w(TAG, "Unexpected operation state in completeSetRingtoneOperation: " + currentOpState);
                        operationStatus.postValue(OperationState.NONE);
                        return;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error setting ringtone/notification/alarm", e);
                message = context.getString(R.string.error_setting_ringtone);
                finalState = OperationState.ERROR;
            }
        } else {
            messageEvents.postValue(context.getString(R.string.permission_write_setting_denied));
            operationStatus.setValue(OperationState.ERROR);
            return;
        }

        messageEvents.postValue(message);

        operationStatus.postValue(finalState);
        // Resetting operationState last means a repeated call fails the first check instead of
        // applying the same file again.
        operationState.postValue(OperationState.NONE);
    }

    /**
     * Refuses to start while operationStatus shows a download or set stage, so only one operation
     * runs at a time; NONE, DOWNLOAD_COMPLETE and ERROR allow a new one. A valid call stops
     * playback, records operationType and submits a TaskRunnable with the song url.
     */
    public final void startSongOperation(int position, OperationState operationType) {
        if (operationStatus.getValue() == OperationState.DOWNLOADING ||
            operationStatus.getValue() == OperationState.SETTING_RINGTONE ||
            operationStatus.getValue() == OperationState.SETTING_NOTIFICATION ||
            operationStatus.getValue() == OperationState.SETTING_ALARM) {
            messageEvents.postValue(getApplication().getString(R.string.warning_operation_in_progress));
            return;
        }
        // With 5 songs, positions 0 to 4 pass, while 5 or -1 report an error.
        if (songList.getValue() == null || position < 0 || position >= songList.getValue().size()) {
            messageEvents.postValue("Error: Invalid song position for operation");
            operationStatus.postValue(OperationState.ERROR);
            return;
        }
        MediaItem mediaItem = songList.getValue().get(position);
        String originalPath = mediaItem.url;
        if (originalPath == null || originalPath.isEmpty()) {
            messageEvents.postValue("Error: Missing song URL for operation");
            operationStatus.postValue(OperationState.ERROR);
            return;
        }
        stopPlayback();
        operationStatus.setValue(operationType);
        executor.submit(new TaskRunnable(this, originalPath, operationType, 3));
    }

    public final void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                // stop is called only while the player is playing. reset and release follow, and
                // any exception is logged rather than rethrown.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                Log.e(TAG, "Error during internal MediaPlayer release", e);
            } finally {
                mediaPlayer = null;
            }
        }
    }

    public final void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                // Keeps the MediaPlayer object and stops it only when it is playing or PAUSED. An
                // IllegalStateException is logged, and the finally block still hands IDLE to
                // playbackState and clears busy.
                if (mediaPlayer.isPlaying() || playbackState.getValue() == PlaybackState.PAUSED) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.w(TAG, "IllegalStateException during stop", e);
            } finally {
                playbackState.postValue(PlaybackState.IDLE);
                busy = false;
            }
        } else {
            // Without a player, only busy is cleared and the playback state is left untouched.
            busy = false;
        }
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        // Player callbacks defer to mainHandler, so the state changes they cause run on the main
        // looper.
        mainHandler.post(new DelayedErrorTask(this, 4));
    }
    @Override
    public final boolean onError(final MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer error - what: " + what + " extra: " + extra);
        mainHandler.post(new DelayedErrorTask(this, 0));
        // Returning true marks the error as handled, so MediaPlayer does not follow up with
        // onCompletion.
        return true;
    }
    @Override
    public final void onPrepared(final MediaPlayer mp) {
        mainHandler.post(new DispatchRunnable(11, this, mp));
    }
}
