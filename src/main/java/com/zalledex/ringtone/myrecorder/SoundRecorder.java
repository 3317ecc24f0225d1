/*
 * The sound recorder screen (also the app's answer to MediaStore.RECORD_SOUND, which the editor
 * fires for its "record" entry). RecordingController keeps the state: 0 idle, 1 recording,
 * 2 playing, 3 paused. Recording runs in RecorderService (MP3); the screen polls the timer and
 * the VU level (RecorderCommand 0 and 1) and shows the time left on the storage
 * (StorageSpaceEstimator). Done saves the take (TaskRunnable kind 4 tags and publishes it) and
 * returns its uri to the caller.
 */
package com.zalledex.ringtone.myrecorder;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalledex.ringtone.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.ads.BaseActivity;
import app.emojicompat.TaskRunnable;
import app.permission.PermissionType;
import app.recording.DialogClickHandler;
import app.recording.PermissionGate;
import app.recording.PermissionListener;
import app.recording.RecorderCommand;
import app.recording.RecordingController;
import app.recording.StorageSpaceEstimator;

public class SoundRecorder extends BaseActivity {

    /** Firebase Analytics under the (bundle, name) order the recorder's callers use. */
    public static final class Analytics {
        private final FirebaseAnalytics firebase;

        Analytics(Context context) {
            firebase = FirebaseAnalytics.getInstance(context);
        }

        public void logEvent(Bundle bundle, String name) {
            try {
                firebase.logEvent(name, bundle);
            } catch (RuntimeException e) {
                Log.w("SoundRecorder", "Analytics event dropped: " + name, e);
            }
        }
    }

    /** What the saved recording is called; a null title makes the tagger use the time. */
    public static final class RecordingInfo {
        public String title;
    }

    public final RecordingController controller = new RecordingController();
    public final RecordingInfo recordingInfo = new RecordingInfo();
    public final StorageSpaceEstimator estimator = new StorageSpaceEstimator();
    public Analytics analytics;
    public boolean sampleInterrupted;
    public String errorUiMessage;
    public PermissionGate permissionGate;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextView timerView;
    public TextView stateView;
    public TextView remainingView;
    public ProgressBar vuMeter;
    public ImageButton recordButton;
    public ImageButton pauseButton;
    public ImageButton stopButton;
    public ImageButton playButton;
    public View discardButton;
    public View doneButton;
    private final Runnable timerTick = new RecorderCommand(this, 0);
    private final Runnable vuTick = new RecorderCommand(this, 1);
    private final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sampleInterrupted = true;
            controller.stopRecording();
            controller.showError(intent.getIntExtra("error_code", 2));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_recorder);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupAppBar(toolbar, (AppBarLayout) findViewById(R.id.app_bar));
        analytics = new Analytics(this);
        controller.context = this;
        controller.recorder = this;
        controller.fileExtension = ".mp3";
        estimator.blocksChangedTime = -1;
        estimator.fileSizeChangedTime = -1;
        timerView = findViewById(R.id.tv_timer);
        stateView = findViewById(R.id.tv_state);
        remainingView = findViewById(R.id.tv_remaining);
        vuMeter = findViewById(R.id.vu_meter);
        recordButton = findViewById(R.id.btn_record);
        pauseButton = findViewById(R.id.btn_pause);
        stopButton = findViewById(R.id.btn_stop);
        playButton = findViewById(R.id.btn_play);
        discardButton = findViewById(R.id.btn_discard);
        doneButton = findViewById(R.id.btn_done);
        permissionGate = new PermissionGate(this, new PermissionListener() {
            @Override
            public void onPermissionDenied(PermissionType type) {
                Bundle bundle = new Bundle();
                bundle.putString("Record", "No");
                bundle.putString("Type", type.name());
                analytics.logEvent(bundle, "Permission");
                Log.w("SoundRecorder", "Permission denied: " + type);
            }

            @Override
            public void onPermissionsGranted() {
                Bundle bundle = new Bundle();
                bundle.putString("Record", "Yes");
                analytics.logEvent(bundle, "Permission");
                startRecording();
            }
        });
        recordButton.setOnClickListener(v -> {
            if (controller.state == 3) {
                resumeRecording();
            } else if (controller.state == 0) {
                if (permissionGate.hasAllPermissions()) {
                    permissionGate.callback.onPermissionsGranted();
                } else {
                    permissionGate.requestNextPermission();
                }
            }
        });
        pauseButton.setOnClickListener(v -> pauseRecording());
        stopButton.setOnClickListener(v -> controller.stopRecording());
        playButton.setOnClickListener(v -> togglePlayback());
        discardButton.setOnClickListener(v -> controller.discardRecording());
        doneButton.setOnClickListener(v -> {
            controller.stopRecording();
            saveRecording();
            // The screen closes once the take is written, tagged and scanned (saveRecording), so
            // the caller finds it complete and in the library.
            for (View button : new View[]{recordButton, pauseButton, stopButton, playButton, discardButton, doneButton}) {
                button.setEnabled(false);
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (controller.state == 1 || controller.state == 3) {
                    // Leaving while recording: keep (save) or throw the take away.
                    showDialog(createDialogBuilder()
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.sound_recorder_exit_message)
                            .setPositiveButton(R.string.sound_recorder_save, new DialogClickHandler(SoundRecorder.this, 1))
                            .setNegativeButton(R.string.sound_recorder_discard, new DialogClickHandler(SoundRecorder.this, 0)), "SoundRecorder");
                } else {
                    finish();
                }
            }
        });
        ContextCompat.registerReceiver(this, errorReceiver, new IntentFilter(RecorderService.ACTION_ERROR), ContextCompat.RECEIVER_NOT_EXPORTED);
        updateUi();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(errorReceiver);
        handler.removeCallbacks(timerTick);
        handler.removeCallbacks(vuTick);
        if (controller.player != null) {
            controller.player.release();
            controller.player = null;
        }
        super.onDestroy();
    }

    /**
     * Where takes are written: the public Music/Recordings folder, which the media scanner indexes
     * (apps may write audio there directly before Q and from R on); on Q alone the app's own Music folder.
     */
    private File recordingsDirectory() {
        File dir = Build.VERSION.SDK_INT == 29
                ? getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Recordings");
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /** Called once every permission is there: a new MP3 take starts in RecorderService. */
    public void startRecording() {
        if (controller.state == 1 || controller.state == 3) {
            return;
        }
        if (controller.player != null) {
            controller.stopRecording();
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        controller.fileName = "Recording_" + stamp;
        File file = new File(recordingsDirectory(), controller.fileName + controller.fileExtension);
        if (controller.sampleFile != null && controller.sampleFile.exists()) {
            controller.sampleFile.delete();
        }
        controller.sampleFile = file;
        controller.playbackFile = file;
        controller.duration = 0;
        controller.startTime = System.currentTimeMillis();
        controller.pausedDuration = 0;
        controller.pauseStartTime = 0;
        estimator.recordingFile = file;
        estimator.bytesPerSecond = 128 * 1000 / 8;
        estimator.maxFileSize = Long.MAX_VALUE / 2;
        Intent intent = new Intent(this, RecorderService.class)
                .putExtra("action_type", RecorderService.ACTION_START)
                .putExtra("file_path", file.getAbsolutePath())
                .putExtra("sample_rate", 44100)
                .putExtra("channels", 1)
                .putExtra("bit_rate", 128)
                .putExtra("noise_suppression", AudioProcessor.isLibraryAvailable());
        ContextCompat.startForegroundService(this, intent);
        controller.setState(1);
    }

    public void pauseRecording() {
        if (controller.state != 1) {
            return;
        }
        startService(new Intent(this, RecorderService.class).putExtra("action_type", RecorderService.ACTION_PAUSE));
        controller.pauseStartTime = System.currentTimeMillis();
        controller.setState(3);
    }

    public void resumeRecording() {
        if (controller.state != 3) {
            return;
        }
        startService(new Intent(this, RecorderService.class).putExtra("action_type", RecorderService.ACTION_RESUME));
        controller.pausedDuration += System.currentTimeMillis() - controller.pauseStartTime;
        controller.setState(1);
    }

    private void togglePlayback() {
        if (controller.state == 2) {
            controller.stopRecording();
            return;
        }
        File file = controller.sampleFile;
        if (controller.state != 0 || file == null || !file.exists()) {
            return;
        }
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(controller);
            player.setOnErrorListener(controller);
            player.prepare();
            player.start();
            controller.player = player;
            controller.setState(2);
        } catch (Exception e) {
            if (player != null && controller.player != player) {
                player.release();
            }
            Log.e("SoundRecorder", "Playback failed", e);
            controller.showError(1);
        }
    }

    /**
     * Keeps the take: the result (its MediaStore uri, or the file's where the library has no row for
     * it, and its path as "FileName", which the main screen hands to the editor) is set at once; once
     * the service has closed the file TaskRunnable kind 4 tags it and hands it to the media scanner,
     * then the screen closes (if nothing closed it before).
     */
    public void saveRecording() {
        final File file = controller.sampleFile;
        if (file == null) {
            setResult(RESULT_CANCELED);
            return;
        }
        Uri row = null;
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        }
        final Uri uri = row != null ? row : Uri.fromFile(file);
        setResult(RESULT_OK, new Intent().setData(uri).putExtra("FileName", file.getAbsolutePath()));
        final java.util.concurrent.CountDownLatch done = RecorderService.finished;
        new Thread(() -> {
            try {
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            new TaskRunnable(this, file, uri, 4).run();
            runOnUiThread(this::finish);
        }, "SoundRecorderSave").start();
    }

    /** Shows the buttons and texts of the current state, and runs or stops the tickers. */
    public void updateUi() {
        int state = controller.state;
        boolean hasTake = controller.sampleFile != null && controller.sampleFile.exists();
        recordButton.setEnabled(state == 0 || state == 3);
        pauseButton.setEnabled(state == 1);
        stopButton.setEnabled(state == 1 || state == 2 || state == 3);
        playButton.setEnabled(state == 0 && hasTake || state == 2);
        playButton.setImageResource(state == 2 ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        discardButton.setEnabled(state == 0 && hasTake);
        doneButton.setEnabled(hasTake || state == 1 || state == 3);
        switch (state) {
            case 1:
                stateView.setText(R.string.sound_recorder_recording);
                break;
            case 2:
                stateView.setText(R.string.sound_recorder_playing);
                break;
            case 3:
                stateView.setText(R.string.sound_recorder_paused);
                break;
            default:
                stateView.setText(errorUiMessage != null ? errorUiMessage : getString(hasTake ? R.string.sound_recorder_stopped : R.string.sound_recorder_ready));
                break;
        }
        if (state == 0 && !hasTake) {
            timerView.setText("00:00");
        }
        handler.removeCallbacks(timerTick);
        handler.removeCallbacks(vuTick);
        handler.post(timerTick);
        handler.post(vuTick);
    }

    /** The elapsed time without paused time while recording, the player position while playing. */
    public void updateTimerView() {
        int state = controller.state;
        long ms;
        if (state == 1) {
            ms = System.currentTimeMillis() - controller.startTime - controller.pausedDuration;
        } else if (state == 3) {
            ms = controller.pauseStartTime - controller.startTime - controller.pausedDuration;
        } else if (state == 2 && controller.player != null) {
            ms = controller.player.getCurrentPosition();
        } else {
            ms = controller.duration * 1000L;
        }
        if ((state == 1 || state == 3) && !RecorderService.isRecording() && RecorderService.finished.getCount() == 0
                && controller.sampleFile != null && controller.sampleFile.exists()) {
            // The service ended the take by itself (a phone call): the screen stops with it.
            controller.duration = (int) Math.max(1, ms / 1000);
            controller.setState(0);
            return;
        }
        long seconds = Math.max(0, ms) / 1000;
        timerView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        if (state == 1 || state == 3) {
            long left = estimator.timeRemaining();
            remainingView.setText(getString(R.string.sound_recorder_time_left, left / 60, left % 60));
            remainingView.setVisibility(View.VISIBLE);
        } else {
            remainingView.setVisibility(View.GONE);
        }
        if (state == 1 || state == 2 || state == 3) {
            handler.postDelayed(timerTick, 500L);
        }
    }

    /** The level the encoder measured, while recording. */
    public void updateVuMeterView() {
        if (controller.state == 1) {
            vuMeter.setProgress((int) Math.min(vuMeter.getMax(), RecorderService.amplitude / 32768f * vuMeter.getMax()));
            handler.postDelayed(vuTick, 100L);
        } else {
            vuMeter.setProgress(0);
        }
    }
}
