/*
 * Runs an audio editor screen. It finds a file from the intent or from a sound recorder and loads
 * it on background threads. It draws the waveform with start and end markers, plays the chosen
 * window through a MediaPlayer or an AudioTrack-backed player, and copies, cuts, pastes or saves
 * ranges behind progress dialogs. Marker, scroll and playhead positions are waveform pixels, which
 * WaveformView turns into seconds, milliseconds and frames only at play and save time. editMode
 * picks trim (0), middle (1) or paste (2) handling, and playModeState chains the two halves of
 * middle-mode playback. Fade, volume, clipboard and folder settings are shared through static
 * AppConstants fields.
 */
package com.zalledex.ringtone;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalledex.ringtone.util.AboutActivity;

import app.emojicompat.TaskRunnable;

import app.ringtone.AppConstants;

import app.coroutine.DispatchRunnable;
import app.coroutine.ResourceCloser;

import app.dispatch.AdHelper;

import app.ads.MessageDialog;
import app.ads.DialogButtonListener;
import editor.AfterSaveHandler;
import editor.AlertButtonListener;
import app.ads.WeightedSlotMap;
import app.ads.BannerAdListener;
import app.ads.BaseActivity;
import app.ads.RingtoneSaveThread;
import app.ads.DialogIndexClickListener;
import app.ads.EditorClickListener;
import app.ads.RingdroidUiRunnable;
import editor.FadeApplyListener;
import editor.FadeController;
import editor.FadeItemClickListener;
import app.ads.SpinnerNameDialog;
import app.ads.CancelListener;
import editor.MarkerListener;
import app.ads.IdSelectionKey;
import editor.PendingSave;
import app.ads.PlaybackCompletionListener2;
import editor.PlaybackErrorListener;
import app.ads.ReadErrorHolder;
import editor.SaveActionCallback;
import app.ads.DialogButtonClickListener;
import app.ads.SaveErrorHolder;
import editor.SaveNameHandler;
import editor.SaveTask;
import editor.SaveTypeSelectedListener;
import editor.SeekCompleteListener;
import app.ads.FieldTextWatcher;
import editor.VolumeChangeListener;
import editor.WaveformListener;

import futures.FutureUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.support.AdapterHolder;

import app.permission.PermissionHelper;
import app.permission.PermissionType;

import progress.ProgressRunnable;

import soundfile.SoundFile;

import app.settings.SettingsTransformV3;
import editor.ProgressDialogHelper;
import editor.SongMetadataReader;

import app.ui.wrapper.MultiTypeWrapper;

public class RingdroidEditActivity extends BaseActivity implements MarkerListener, WaveformListener {

    /**
     * Static, so one builder, formatter and argument array serve every instance of this activity;
     * the formatter appends into formatBuilder using the default locale read when the class loads.
     */
    public static final StringBuilder formatBuilder = new StringBuilder();
    public static final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    public static final Object[] formatArgs = new Object[5];

    /**
     * Fling speed used by updateDisplay: each frame moves offsetX by scrollVelocity / 30 pixels
     * and brings the speed 80 closer to zero, so 400 moves 13 px and then drops to 320; it is
     * zeroed at either scroll limit.
     */
    public int scrollVelocity;
    /**
     * Playback window in source milliseconds. playOffsetMs is the source time that the
     * MediaPlayer's position 0 stands for: 0 when the whole file is loaded, and playStartMs when
     * only a byte range or the temp file is loaded, so adding it to getCurrentPosition gives
     * source time.
     */
    public int playStartMs;
    public int playOffsetMs;
    public int playEndMs;
    public Handler handler;
    public boolean isPlaying;
    public MediaPlayer mediaPlayer;
    public WeightedSlotMap audioTrackPlayer;
    public boolean useAudioTrack;
    public boolean useSubsetPlayback;
    /**
     * True while a finger is on the waveform. It stops the easing and fling in updateDisplay and
     * makes clampOffset ignore new targets, so the drag alone moves offsetX.
     */
    public boolean scrollLocked;
    public float touchStart;
    public long loadStartTime;
    public int touchInitialOffset;
    public boolean isLoading;
    public int touchInitialStartPos;
    public AlertDialog finalAlert;
    public int touchInitialEndPos;
    public AlertDialog alertDialog;
    /**
     * Time of the last waveform touch-down; waveformTouchEnd treats a touch shorter than 300 ms as
     * a tap.
     */
    public long waveformTouchStartMsec;
    public ProgressDialogHelper progressDialog;
    public float density;
    public SoundFile soundFile;
    /**
     * Marker placement offsets in pixels, set in initViews from 46, 48, 10 and 10 dp times
     * density.
     */
    public int markerLeftInset;
    public File sourceFile;
    public int markerRightInset;
    public String filename;
    public int markerTopOffset;
    public String saveFilePath;
    public int markerBottomOffset;
    public String title;
    public String artist;
    public String extension;
    public ReadErrorHolder loadThread;
    /**
     * Path of a recording returned by the sound recorder; onDestroy deletes that file and its
     * MediaStore row.
     */
    public String deletablePath;
    public PendingSave saveThread;
    /**
     * Chosen save type: 0 music, 1 alarm, 2 notification, 3 ringtone. makeRingtoneFilename and
     * afterSavingRingtone read it this way, and the save dialog's spinner lists the types in the
     * same order.
     */
    public int savedMode;
    public Uri sourceUri;
    public AdView adView;
    /**
     * True when the editor was opened without a file_path extra and the intent marks a content
     * pick; afterSavingRingtone then ends with a review request instead of the type-specific
     * follow-up.
     */
    public boolean wasGetContentIntent;
    public FrameLayout adContainer;
    public PermissionHelper permissionHelper;
    public Toolbar toolbar;
    public WaveformView waveform;
    public FirebaseAnalytics analytics;
    public MarkerView startMarker;
    public Uri outputUri;
    public MarkerView endMarker;
    public AlertDialog fadeDialog;
    public TextView startText;
    public LinearLayout trimButton;
    public TextView endText;
    public LinearLayout middleButton;
    public TextView clipLengthText;
    public LinearLayout pasteButton;
    public TextView infoText;
    public ImageButton playButton;
    public ImageButton zoomInButton;
    public String savedTitle;
    public ImageButton zoomOutButton;
    public String lastSavedPath;
    /**
     * Set while a marker is dragged or nudged by key; waveformDraw does not keep easing the scroll
     * during that time.
     */
    public boolean markerDragging;
    /**
     * Waveform pixel positions: maxPosition is the waveform length, startPosition to endPosition
     * is the selection, offsetX is the pixel at the left screen edge and targetOffset is where
     * offsetX is easing toward; waveformWidth is the view's measured width.
     */
    public int waveformWidth;
    public int maxPosition;
    public int startPosition;
    public int endPosition;
    public int currentPosition;
    public boolean startMarkerVisible;
    public boolean endMarkerVisible;
    public int startX;
    public int endX;
    public int offsetX;
    public int targetOffset;
    /**
     * Text for the info line, applied again whenever initViews rebuilds the layout.
     */
    public String infoTextValue = "";
    /**
     * Stored zoom level; -1 means none is stored, so initViews keeps the waveform's own level.
     */
    public int zoomLevel = -1;
    /**
     * Runs load-side tasks one at a time off the UI thread; onDestroy shuts it down with
     * shutdownNow.
     */
    public final ExecutorService executorHolder = Executors.newSingleThreadExecutor();
    /**
     * Matches the trim (0), middle (1) and paste (2) buttons that initViews highlights; it changes
     * how playFrom picks its window and what saveRingtone measures.
     */
    public int editMode = 0;
    /**
     * Middle-mode playback stage: 1 while the part before the start marker plays, 2 for the part
     * after the end marker, and 0 after onPause. pausePlayback moves from 1 to 2 and starts the
     * second part.
     */
    public int playModeState = 0;
    /**
     * Nonzero while a settings-write request is pending; onResume then either continues or closes
     * the activity.
     */
    public int permissionRequest = 0;
    public long lastActionTime = 0L;
    /**
     * Result of the last copy, cut or paste write: 0 when it worked, AppConstants.formatMismatch
     * when the clipboard does not fit this sound.
     */
    public int writeResult = 0;
    /**
     * Where the last cut was written.
     */
    public String tempOutputPath;

    /**
     * Posted 100 ms after the views are built in startEditing.
     */
    public final RingdroidUiRunnable startupTask = new RingdroidUiRunnable(this, 1);

    /**
     * Each EditorClickListener carries the number of the control it serves. initViews attaches the
     * same instances again each time it rebuilds the layout.
     */
    public final EditorClickListener playClickListener = new EditorClickListener(this, 0);
    public final EditorClickListener zoomInListener = new EditorClickListener(this, 1);
    public final EditorClickListener zoomOutListener = new EditorClickListener(this, 2);
    public final EditorClickListener startMinusListener = new EditorClickListener(this, 3);
    public final EditorClickListener startPlusListener = new EditorClickListener(this, 4);
    public final EditorClickListener endMinusListener = new EditorClickListener(this, 5);
    public final EditorClickListener endPlusListener = new EditorClickListener(this, 6);
    public final EditorClickListener rewindListener = new EditorClickListener(this, 7);
    public final EditorClickListener ffwdListener = new EditorClickListener(this, 8);
    public final EditorClickListener markListener = new EditorClickListener(this, 9);
    public final EditorClickListener pinStartListener = new EditorClickListener(this, 10);
    public final EditorClickListener pinEndListener = new EditorClickListener(this, 11);
    public final EditorClickListener trimListener = new EditorClickListener(this, 12);
    public final EditorClickListener middleListener = new EditorClickListener(this, 13);
    public final EditorClickListener pasteListener = new EditorClickListener(this, 14);

    /**
     * A single watcher is shared by the start and end time fields.
     */
    public final FieldTextWatcher textWatcher = new FieldTextWatcher(this, 0);

    /**
     * Picks an unused output path. The folder comes from savedMode (1 alarm, 2 notification, 3
     * ringtone, anything else music); when that folder cannot be made, the external storage root
     * is used. Only the title's letters and digits are kept, then numbered names are tried: "My
     * Song!" with ".mp3" gives MySong.mp3, then MySong1.mp3 and so on. A name counts as free when
     * opening it for reading fails. After 100 taken names it returns null. An edited sound on a
     * temporary save gets the fixed temp.mp3 in app storage instead.
     */
    public static String makeRingtoneFilename(RingdroidEditActivity activity, CharSequence title, String extension,
            boolean realSave) {
        int kind = activity.savedMode;
        String parentDir;
        if (kind != 1) {
            if (kind != 2) {
                if (kind != 3) {
                    parentDir = AppConstants.currentMusicPath;
                } else {
                    parentDir = AppConstants.currentRingtonePath;
                }
            } else {
                parentDir = AppConstants.currentNotificationPath;
            }
        } else {
            parentDir = AppConstants.currentAlarmPath;
        }
        File parentDirFile = new File(parentDir);
        // Creates the folder if needed; the isDirectory test that follows decides whether it is
        // usable, and it also accepts a folder that already existed.
        parentDirFile.mkdirs();
        if (!parentDirFile.isDirectory()) {
            parentDir = Environment.getExternalStorageDirectory().getPath();
        }
        int suffix = 0;
        String cleanName = "";
        // Spaces and punctuation are dropped, so a title with no letters or digits gives a name
        // made only of the number and the extension.
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                cleanName = cleanName + title.charAt(i);
            }
        }
        RandomAccessFile existing = null;
        // Try numbered names until one does not exist yet
        while (suffix < 100) {
            // Tested on each pass, but it returns on the first one, so temporary saves of an
            // edited sound never look at the chosen folder.
            if (activity.soundFile.isEdited() && !realSave) {
                return activity.getFilesDir().getAbsolutePath() + "/temp.mp3";
            }
            String path;
            // Suffix 0 adds no number, so the first choice is the plain cleaned title.
            if (suffix > 0) {
                path = parentDir + "/" + cleanName + suffix + extension;
            } else {
                path = parentDir + "/" + cleanName + extension;
            }
            try {
                // Opening and closing works only for an existing, readable file, and then the next
                // number is tried. Any failure, including a missing file, ends the search with
                // that path.
                existing = new RandomAccessFile(new File(path), "r");
                existing.close();
                suffix++;
            } catch (Exception e) {
                if (existing != null) {
                    try {
                        existing.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                return path;
            }
        }
        return null;
    }

    /**
     * Runs after a save finishes. A temporary save (edited sound, realSave false) only resumes
     * playback from the start marker. A real save starts SaveTask, counts the success and then shows
     * the follow-up for the chosen type.
     */
    public static void afterSavingRingtone(RingdroidEditActivity activity, CharSequence title, String outPath,
            boolean realSave, boolean convert) {
        // Temporary save: there is no SaveTask and no counter. The dialog is closed and playback
        // restarts from the start marker; for an edited sound, playFrom reads the temp file.
        if (activity.soundFile.isEdited() && !realSave) {
            ProgressDialogHelper dialog = activity.progressDialog;
            if (dialog != null && dialog.dialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.startPlaybackAt(activity.startPosition, false);
            return;
        }
        String artistName = "" + activity.getResources().getText(R.string.artist_name);
        // Below API 30 a converting save gives SaveTask the path mapped by
        // FutureUtils.toMediaPath; from API 30 on, the output path is passed unchanged.
        String targetPath = convert && Build.VERSION.SDK_INT < 30 ? FutureUtils.toMediaPath(outPath) : outPath;
        int kind = activity.savedMode;
        // Maps savedMode to the label that is logged and passed to SaveTask: 0 Music, 1 Alarm, 2
        // Notification, anything else Ringtone.
        String typeName = kind != 0 ? kind != 1 ? kind != 2 ? "Ringtone" : "Notification" : "Alarm" : "Music";
        String sourcePath = activity.saveFilePath;
        String savedPath;
        try {
            // The stored saveFilePath is mapped the same way when converting and is kept in
            // lastSavedPath for the dialogs that follow.
            savedPath = convert ? FutureUtils.toMediaPath(sourcePath) : sourcePath;
            activity.lastSavedPath = savedPath;
            // A one-off executor runs the SaveTask. Calling shutdown right after submitting lets
            // that task finish, after which the thread ends.
            ExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();
            saveExecutor.execute(
                    new SaveTask(activity, targetPath, title, artistName, typeName, convert, savedPath));
            saveExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ProgressDialogHelper progress = activity.progressDialog;
        if (progress != null && progress.dialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        String titleText = title.toString();
        SharedPreferences preferences = activity.getPreferences(0);
        // The running total is kept both in the activity's preferences and in
        // AppConstants.scanProgress.
        AppConstants.scanProgress = preferences.getInt("success_count", 0) + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("success_count", AppConstants.scanProgress);
        editor.apply();
        // Logs a Save event tagged with the type label.
        Bundle bundle = new Bundle();
        bundle.putString("Type", typeName);
        activity.analytics.logEvent("Save", bundle);
        // Content-pick callers get only the review request, without the type-specific follow-up.
        if (activity.wasGetContentIntent) {
            activity.showReviewAfterSave();
            return;
        }
        int savedKind = activity.savedMode;
        // Music and alarm saves fall through to a toast. A notification save asks whether to make
        // it the default, and a ringtone save opens the after-save action dialog.
        if (savedKind != 0 && savedKind != 1) {
            if (savedKind == 2) {
                if (!activity.isFinishing()) {
                    // When the activity is finishing, no dialog is shown and the outer return ends
                    // the method.
                    activity.finalAlert = activity.createDialogBuilder().setTitle(R.string.alert_title_success)
                            .setMessage(R.string.set_default_notification)
                            .setPositiveButton(R.string.alert_yes_button, new AlertButtonListener(activity, 2))
                            .setNegativeButton(R.string.alert_no_button, new AlertButtonListener(activity, 1))
                            .setCancelable(false)
                            .show();
                    return;
                }
            } else {
                // The Message around AfterSaveHandler, carrying the saved path and title, is
                // attached to the dialog. The make-default, choose-contact, share and do-nothing
                // buttons answer through DialogButtonListener with indexes 0 to 3.
                Message message = Message.obtain(new AfterSaveHandler(activity, savedPath, titleText));
                MessageDialog actionDialog = new MessageDialog(activity, 0);
                actionDialog.setContentView(R.layout.after_save_action);
                actionDialog.setTitle(R.string.alert_title_success);
                ((Button) actionDialog.findViewById(R.id.button_make_default))
                        .setOnClickListener(new DialogButtonListener(actionDialog, 0));
                ((Button) actionDialog.findViewById(R.id.button_choose_contact))
                        .setOnClickListener(new DialogButtonListener(actionDialog, 1));
                ((Button) actionDialog.findViewById(R.id.button_email_share))
                        .setOnClickListener(new DialogButtonListener(actionDialog, 2));
                ((Button) actionDialog.findViewById(R.id.button_do_nothing))
                        .setOnClickListener(new DialogButtonListener(actionDialog, 3));
                actionDialog.message = message;
                // Showing a window for a finishing or destroyed activity fails, so the dialog is
                // shown only while the activity is alive.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    actionDialog.show();
                }
            }
            return;
        }
        Toast.makeText(activity, R.string.save_success_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the call and passes the error to showError, which moves itself onto the UI thread when
     * it is called from a worker.
     */
    public static void handleFatalError(RingdroidEditActivity activity, CharSequence message, Exception e) {
        Log.i("RingdroidEditActivity", "handleFatalError");
        activity.showError(e, message);
    }

    /**
     * Builds a fresh adaptive banner unless the app-wide purchase state says ad-free. Any earlier
     * AdView is destroyed first, so repeated calls keep a single banner. The width in dp is the
     * container width, or the screen width when the container is not laid out yet (0) or is wider
     * than the screen: 1080 px at density 2.625 gives 411 dp.
     */
    public static void loadBanner(RingdroidEditActivity activity) {
        if (MyApplication.instance != null && MyApplication.instance.purchases.isAdFree()) {
            return;
        }
        if (activity.adView != null) {
            activity.adView.destroy();
        }
        (activity.adView = new AdView(activity)).setAdUnitId(activity.getString(R.string.ad_banner_unit_id));
        activity.adContainer.removeAllViews();
        activity.adContainer.addView(activity.adView);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        float containerWidth = activity.adContainer.getWidth();
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,
                (int) ((containerWidth == 0.0F || containerWidth > metrics.widthPixels
                        ? metrics.widthPixels : containerWidth) / density));
        activity.adView.setAdSize(adSize);
        AdRequest request = new AdRequest.Builder().build();
        activity.adView.loadAd(request);
        activity.adView.setAdListener(new BannerAdListener(0));
    }

    /**
     * Finds the file to edit, then asks for storage access before editing. A file_path extra wins.
     * Otherwise was_get_content_intent (true when absent) chooses between the data URI's path and
     * its full string. With no file, the event is logged to analytics and onCreate returns with no
     * layout set. Editing starts at once when permission is already held; otherwise
     * onStoragePermission starts it or closes the activity.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        deletablePath = null;
        sourceUri = null;

        mediaPlayer = null;
        audioTrackPlayer = null;
        isPlaying = false;
        useAudioTrack = false;
        loadThread = null;
        saveThread = null;

        analytics = FirebaseAnalytics.getInstance(this);

        // The permission type is ignored; only whether access was granted matters.
        permissionHelper = new PermissionHelper(this, (type, granted) -> onStoragePermission(granted));

        Intent intent = getIntent();
        String path = intent.getStringExtra("file_path");

        if (!TextUtils.isEmpty(path)) {
            filename = path;
            wasGetContentIntent = false;
        } else {
            wasGetContentIntent = intent.getBooleanExtra("was_get_content_intent", true);
            if (wasGetContentIntent) {
                if (intent.getData() != null) {
                    filename = intent.getData().getPath();
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("Variable", "getData");
                    analytics.logEvent("NULL", bundle2);
                }
            } else {
                if (intent.getData() != null) {
                    filename = intent.getData().toString();
                }
            }
        }

        if (filename == null) {
            Bundle bundle2 = new Bundle();
            bundle2.putString("Variable", "mFilename");
            analytics.logEvent("NULL", bundle2);
            return;
        }
        if (permissionHelper.isGranted(PermissionType.STORAGE)) {
            startEditing();
        } else {
            permissionHelper.requestPermission(PermissionType.STORAGE);
        }
    }

    /**
     * Resets load state, builds the layout and starts loading. The special name "record" launches
     * the system recorder with request code 1. Its result comes back in onActivityResult, which
     * loads the recording, so the direct load is skipped here. If building the views throws,
     * neither the startup task nor the load runs, but the ad container is still looked up.
     */
    public final void startEditing() {
        soundFile = null;
        markerDragging = false;

        if (filename.equals("record")) {
            try {
                Intent recordIntent = new Intent("android.provider.MediaStore.RECORD_SOUND");
                startActivityForResult(recordIntent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        getResources().getConfiguration();
        // Handler on the UI thread; updateDisplay, waveformDraw and the marker code post their UI
        // work to it.
        handler = new Handler();

        boolean viewsReady = true;
        try {
            initViews();
        } catch (Exception e) {
            viewsReady = false;
        }

        if (viewsReady) {
            handler.postDelayed(startupTask, 100L);

            if (!filename.equals("record")) {
                loadSoundFile();
            }
        }
        adContainer = findViewById(R.id.ad_view_container);
        // Posting to the container queues the runnable on the UI thread, after the work already in
        // the queue.
        adContainer.post(new RingdroidUiRunnable(this, 2));
    }

    /**
     * Checks the extension, opens a determinate loading dialog and starts the reader threads. Both
     * checks split the lowercased path on dots, so "/x/Song.FLAC" is looked up as flac in
     * SoundFile.supportedExtensions. A path with no dot gets the no-extension message, and an
     * unknown extension gets the bad-extension message plus that extension. Errors are posted to
     * the handler and the method stops. The extension field keeps the leading dot and the original
     * case, for example ".FLAC".
     */
    public final void loadSoundFile() {
        sourceFile = new File(filename);
        String path = filename;
        boolean supported = false;
        try {
            String[] parts = path.toLowerCase().split("\\.");
            String errorText = null;
            if (parts.length < 2) {
                errorText = getResources().getString(R.string.no_extension_error);
            } else {
                boolean ready = SoundFile.ready;
                String[] components = path.toLowerCase().split("\\.");
                if (components.length < 2 ? false
                        : SoundFile.supportedExtensions.containsKey(components[components.length - 1])) {
                    supported = true;
                } else {
                    errorText = getResources().getString(R.string.bad_extension_error) + " "
                            + parts[parts.length - 1];
                }
            }
            if (!supported) {
                handler.post(new app.dispatch.DispatchRunnable(this, errorText, 5, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(new app.dispatch.DispatchRunnable(this, e, 6, false));
        }
        if (!supported) {
            return;
        }
        String name = filename;
        int lastDot = name.lastIndexOf('.');
        int length = name.length();
        String ext;
        if (lastDot >= 0 && lastDot <= length) {
            ext = name.substring(name.lastIndexOf('.'), name.length());
        } else {
            ext = "error";
        }
        extension = ext;
        if (ext.equals("error")) {
            return;
        }
        // Name derived from the path by SongMetadataReader, stored in artist; buildTitle and the
        // save dialog read it from there.
        artist = SongMetadataReader.titleFromPath(filename);
        // Passes the filename to the single-thread executor.
        executorHolder.execute(new DispatchRunnable(5, this, filename));
        System.currentTimeMillis();
        // Load start time, taken just before isLoading is set.
        loadStartTime = System.currentTimeMillis();
        isLoading = true;

        View progressView = LayoutInflater.from(this).inflate(R.layout.dialog_progress_determinate, null, false);
        LinearProgressIndicator indicator = (LinearProgressIndicator) progressView.findViewById(R.id.progress_indicator);
        indicator.setIndeterminate(false);
        AlertDialog loadingDialog = new MaterialAlertDialogBuilder(this).setView(progressView).create();
        ProgressDialogHelper progress = progressDialog = new ProgressDialogHelper(loadingDialog, indicator);
        // The opening percentage works out to 0. setProgressCompat must run on the main thread, so
        // any other thread posts it through the indicator.
        int round = Math.round(Math.max(0, Math.min(0, 100)) * 100.0F / 100);
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            indicator.setProgressCompat(round, false);
        } else {
            indicator.post(new ProgressRunnable(progress, round, 0));
        }
        progressDialog.setMessage(R.string.progress_dialog_loading);
        Dialog dialog = progressDialog.dialog;
        // Back or a tap outside cancels the loading dialog; CancelListener handles the cancel.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        progressDialog.dialog.setOnCancelListener(new CancelListener(this));
        progressDialog.show();

        // Resets the shared fade and volume settings for the new file: the fade-in index
        // (sortOrder) and fade-out index (repeatMode) go to 0, and volume goes to cutVolumeLevel,
        // the middle of the fade dialog's slider, which that dialog shows as +0.
        AppConstants.sortOrder = 0;
        AppConstants.repeatMode = 0;
        AppConstants.volume = AppConstants.cutVolumeLevel;
        AdapterHolder listener = new AdapterHolder(this, 12);
        // Subset playback starts off, so playFrom loads the whole file until this flag is set.
        useSubsetPlayback = false;
        (loadThread = new ReadErrorHolder(this, 0)).start();
        // The ReadErrorHolder started just above is kept in loadThread so onDestroy can wait for
        // it; this second thread gets the AdapterHolder.
        new SaveErrorHolder(this, listener).start();
    }

    /**
     * Inflates the editor layout and wires every control. It reads current state (artist,
     * editMode, soundFile, zoomLevel, infoTextValue), so it rebuilds the screen after a
     * configuration change as well as on first start. Insets and text sizes are scaled by display
     * density; at density 2.0 the marker insets are 92, 96, 20 and 20 px. It ends with
     * updateDisplay, so the markers are placed as soon as the views exist.
     */
    public final void initViews() {
        setContentView(R.layout.editor);
        View adContainerView = findViewById(R.id.ad_view_container);
        if (adContainerView != null) AdHelper.applyBottomInsets(adContainerView);

        View editRoot = findViewById(R.id.llEditMain);
        if (editRoot != null) AdHelper.applySystemInsets(editRoot);

        toolbar = findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The bar shows artist and title when a name from the path is known, and the app
                // label otherwise.
                if (artist != null && !artist.isEmpty()) {
                    getSupportActionBar().setTitle(buildTitle());
                } else {
                    getSupportActionBar().setTitle(R.string.main_activity_label);
                }
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().show();
            }
            BaseActivity.setupAppBar(toolbar, appBarLayout);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        density = metrics.density;
        markerLeftInset = (int) (46 * density);
        markerRightInset = (int) (48 * density);
        markerTopOffset = (int) (10 * density);
        markerBottomOffset = (int) (10 * density);

        startText = findViewById(R.id.starttext);
        startText.addTextChangedListener(textWatcher);

        clipLengthText = findViewById(R.id.clip_length);

        endText = findViewById(R.id.endtext);
        endText.addTextChangedListener(textWatcher);

        startText.setTextColor(getColor(R.color.editor_time_text_color));
        endText.setTextColor(getColor(R.color.editor_time_text_color));
        clipLengthText.setTextColor(getColor(android.R.color.white));

        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);

        ImageButton rewindButton = (ImageButton) findViewById(R.id.rew);
        rewindButton.setOnClickListener(rewindListener);

        ImageButton ffwdButton = (ImageButton) findViewById(R.id.ffwd);
        ffwdButton.setOnClickListener(ffwdListener);

        zoomInButton = (ImageButton) findViewById(R.id.zoom_in);
        zoomInButton.setOnClickListener(zoomInListener);

        zoomOutButton = (ImageButton) findViewById(R.id.zoom_out);
        zoomOutButton.setOnClickListener(zoomOutListener);

        ImageButton mStartPlus = (ImageButton) findViewById(R.id.start_plus);
        mStartPlus.setOnClickListener(startPlusListener);

        ImageButton mStartMinus = (ImageButton) findViewById(R.id.start_minus);
        mStartMinus.setOnClickListener(startMinusListener);

        ImageButton mEndPlus = (ImageButton) findViewById(R.id.end_plus);
        mEndPlus.setOnClickListener(endPlusListener);

        ImageButton mEndMinus = (ImageButton) findViewById(R.id.end_minus);
        mEndMinus.setOnClickListener(endMinusListener);

        ImageButton mMoveStartToHere = (ImageButton) findViewById(R.id.pinStart);
        mMoveStartToHere.setOnClickListener(pinStartListener);

        ImageButton mMoveEndToHere = (ImageButton) findViewById(R.id.pinEnd);
        mMoveEndToHere.setOnClickListener(pinEndListener);

        trimButton = findViewById(R.id.btn_trim);
        trimButton.setOnClickListener(trimListener);
        middleButton = findViewById(R.id.btn_middle);
        middleButton.setOnClickListener(middleListener);
        pasteButton = findViewById(R.id.btn_paste);
        pasteButton.setOnClickListener(pasteListener);

        // Highlights the button for the current editMode; middle and paste modes also reset fade
        // and volume to their neutral values.
        if (editMode == 0) {
            trimButton.setSelected(true);
            trimButton.setBackground(getDrawable(R.drawable.bg_kind_editor));
            middleButton.setSelected(false);
            middleButton.setBackgroundResource(0);
            pasteButton.setSelected(false);
            pasteButton.setBackgroundResource(0);
        } else if (editMode == 1) {
            AppConstants.sortOrder = 0;
            AppConstants.repeatMode = 0;
            AppConstants.volume = AppConstants.cutVolumeLevel;
            trimButton.setSelected(false);
            trimButton.setBackgroundResource(0);
            middleButton.setSelected(true);
            middleButton.setBackground(getDrawable(R.drawable.bg_kind_editor));
            pasteButton.setSelected(false);
            pasteButton.setBackgroundResource(0);
        } else if (editMode == 2) {
            AppConstants.sortOrder = 0;
            AppConstants.repeatMode = 0;
            AppConstants.volume = AppConstants.cutVolumeLevel;
            trimButton.setSelected(false);
            trimButton.setBackgroundResource(0);
            middleButton.setSelected(false);
            middleButton.setBackgroundResource(0);
            pasteButton.setSelected(true);
            pasteButton.setBackground(getDrawable(R.drawable.bg_kind_editor));
        }

        TextView mMarkStartButton = (TextView) findViewById(R.id.mark_start);
        mMarkStartButton.setOnClickListener(markListener);

        TextView mMarkEndButton = (TextView) findViewById(R.id.mark_end);
        mMarkEndButton.setOnClickListener(pinEndListener);

        // Makes the icon of the freshly inflated play button match isPlaying.
        updatePlayButton();

        waveform = (WaveformView) findViewById(R.id.waveform);
        waveform.setListener(this);

        infoText = (TextView) findViewById(R.id.info);
        infoText.setText(infoTextValue);

        // maxPosition stays 0 until a sound file is attached below, so until then clampPosition
        // pins every marker to 0.
        maxPosition = 0;
        startX = -1;
        endX = -1;

        // After a rebuild, the new WaveformView has no sound file. The loaded one is handed over,
        // the stored zoom is applied again, the timecode text is sized to 12 dp (24 px at density
        // 2.0), and then maxPosition is read back.
        if (soundFile != null && waveform.soundFile == null) {
            waveform.setSoundFile(soundFile);
            int i = zoomLevel;
            if (-1 != i) {
                waveform.setZoomLevel(i);
            }
            WaveformView waveformView = waveform;
            float density = this.density;
            waveformView.heightsAtZoomLevel = null;
            waveformView.density = density;
            float pixelSize = density * 12.0f;
            waveformView.timecodePaint.setTextSize((int) pixelSize);
            waveformView.invalidate();
            maxPosition = waveform.maxPos();
        }

        // Markers start fully opaque and flagged visible, so the hide and show logic in
        // updateDisplay starts from a known state.
        startMarker = (MarkerView) findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(255);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = (MarkerView) findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(255);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        updateDisplay();
    }

    /**
     * Storage permission answer: the editor starts once it is granted and closes otherwise.
     */
    public final void onStoragePermission(boolean granted) {
        if (granted) {
            startEditing();
        } else {
            finish();
        }
    }

    /* ======== Marker and waveform callbacks ======== */

    public final void markerTouchStart(MarkerView markerView, float x) {
        // Records the finger x and both marker positions at touch-down. markerTouchMove applies
        // the whole drag distance to these saved values instead of adding up small steps.
        markerDragging = true;
        touchStart = x;
        touchInitialStartPos = startPosition;
        touchInitialEndPos = endPosition;
    }

    /**
     * The dragged marker follows the finger; the start stays at or before the end and the end at
     * or after the start.
     */
    public final void markerTouchMove(MarkerView markerView, float x) {
        int delta = (int) (x - touchStart);
        if (markerView == startMarker) {
            // Example: with start 100 and end 300, a drag of 250 px to the right gives clamp(350)
            // = 350, and the min with 300 keeps the start at 300.
            startPosition = Math.min(clampPosition(touchInitialStartPos + delta), endPosition);
        } else {
            endPosition = Math.max(clampPosition(touchInitialEndPos + delta), startPosition);
        }
        updateDisplay();
    }

    /**
     * Keyboard nudge: moves the focused marker by deltaPixels from where it is now, with the same
     * clamping and ordering as a drag.
     */
    public final void markerKeyMove(MarkerView markerView, int deltaPixels) {
        markerDragging = true;
        if (markerView == startMarker) {
            startPosition = Math.min(clampPosition(startPosition + deltaPixels), endPosition);
        } else {
            endPosition = Math.max(clampPosition(endPosition + deltaPixels), startPosition);
        }
        updateDisplay();
    }

    /**
     * Locks scrolling for the drag, stops any fling, and notes the offset, x and time for the move
     * and end handlers.
     */
    public final void waveformTouchStart(float x) {
        scrollLocked = true;
        touchStart = x;
        touchInitialOffset = offsetX;
        scrollVelocity = 0;
        waveformTouchStartMsec = System.currentTimeMillis();
    }

    public final void waveformTouchMove(float x) {
        // Dragging left scrolls forward: offset = initial + (start - x), so 200 + (500 - 400) =
        // 300. The result is kept between 0 and maxPosition - waveformWidth / 2, and is 0 when the
        // waveform is shorter than half the view.
        offsetX = Math.max(0, Math.min(maxPosition - waveformWidth / 2, (int) (touchInitialOffset + (touchStart - x))));
        updateDisplay();
    }

    /**
     * A short touch is a tap: while playing it seeks within the playing window (or stops outside
     * it), otherwise playback starts at the tapped position. A drag just ends.
     */
    public final void waveformTouchEnd() {
        scrollLocked = false;
        // The current scroll becomes the target, so easing does not pull the view back after a
        // drag.
        targetOffset = offsetX;
        if (System.currentTimeMillis() - waveformTouchStartMsec >= 300) {
            return;
        }
        // Converts the tap from screen x to waveform pixels by adding the scroll offset: x 150 at
        // offset 300 is pixel 450.
        int tapPos = (int) (touchStart + offsetX);
        if (isPlaying) {
            int tapMs = waveform.pixelsToMillisecs(tapPos);
            if (tapMs >= playStartMs && tapMs < playEndMs) {
                if (useAudioTrack) {
                    // The AudioTrack player seeks in source milliseconds. The MediaPlayer's
                    // timeline starts at playOffsetMs, so that offset is subtracted.
                    audioTrackPlayer.seekTo(tapMs);
                } else {
                    mediaPlayer.seekTo(tapMs - playOffsetMs);
                }
            } else {
                // A tap outside the playing window stops playback.
                pausePlayback();
            }
        } else {
            startPlaybackAt(tapPos, false);
        }
    }

    /**
     * Each redraw keeps the view moving while it eases toward its target, flings or follows the
     * playhead.
     */
    public final void waveformDraw() {
        // Caches the width so scroll clamping can use half of it.
        waveformWidth = waveform.getMeasuredWidth();
        // Easing keeps the redraws going only when no marker drag or finger scroll holds the view;
        // playback or a moving fling keeps them going regardless.
        if ((targetOffset != offsetX && !markerDragging && !scrollLocked) || isPlaying || scrollVelocity != 0) {
            handler.post(new RingdroidUiRunnable(this, 6));
        }
    }

    /**
     * Asks the session store for a rating prompt tagged edit_save, with a ResourceCloser callback.
     */
    public final void showReviewAfterSave() {
        SettingsTransformV3.INSTANCE.getSessionStore(this)
                .requestRating(this, "edit_save", new ResourceCloser(this, 5));
    }

    /**
     * Ends the drag and asks the view to centre on the released marker, with clampOffset keeping
     * the target in range. After 100 ms it posts the same redraw runnable that waveformDraw uses.
     */
    public final void markerTouchEnd(MarkerView markerView) {
        markerDragging = false;
        if (markerView == startMarker) {
            clampOffset(startPosition - waveformWidth / 2);
        } else {
            clampOffset(endPosition - waveformWidth / 2);
        }
        handler.postDelayed(new RingdroidUiRunnable(this, 6), 100L);
    }

    /* ======== UI Updates ======== */

    public final void updatePlayButton() {
        // This can run from onPause before any layout exists, for example when onCreate found no
        // file, so a missing button is skipped.
        if (playButton == null) return;
        if (isPlaying) {
            playButton.setImageResource(2131231023);
            playButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            playButton.setImageResource(2131231031);
            playButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    /**
     * Zoom in is allowed above level 0, and zoom out below the last of numZoomLevels.
     */
    public final void updateZoomButtons() {
        zoomInButton.setEnabled(waveform.zoomLevel > 0);
        zoomOutButton.setEnabled(waveform.zoomLevel < waveform.numZoomLevels - 1);
    }

    /**
     * Formats a pixel position as seconds with two decimals, or returns an empty string before the
     * waveform is ready. Hundredths are rounded half up: 2.5 s gives 50.5, truncated to 50, and
     * prints 2.50. Values under 10 get a leading zero, so 6.0625 s gives 6 hundredths and prints
     * 6.06.
     */
    public final String formatTimeAt(int pos) {
        if (waveform == null || !waveform.initialized) {
            return "";
        }
        double seconds = waveform.pixelsToSeconds(pos);
        int secs = (int) seconds;
        int hundredths = (int) (100.0 * (seconds - secs) + 0.5);
        if (hundredths >= 100) {
            secs++;
            hundredths -= 100;
            if (hundredths < 10) {
                hundredths *= 10;
            }
        }

        if (hundredths < 10) {
            return secs + ".0" + hundredths;
        } else {
            return secs + "." + hundredths;
        }
    }

    /**
     * Joins artist and title with the title_separator string, skipping any part that is null or
     * empty; when both are empty the result is an empty string.
     */
    public final String buildTitle() {
        StringBuilder sb = new StringBuilder();
        if (artist != null && !artist.isEmpty()) {
            sb.append(artist);
        }
        if (title != null && !title.isEmpty()) {
            if (sb.length() > 0) sb.append(getString(R.string.title_separator));
            sb.append(title);
        }
        return sb.toString();
    }

    /**
     * Called on each redraw step. It moves the playhead, applies fling or easing to offsetX,
     * pushes the selection and offset into the waveform, and lays out both markers. It is
     * synchronized on the activity, like the playback methods, so a frame never sees a
     * half-changed play state.
     */
    public final void updateDisplay() {
        synchronized (this) {
            // While playing, the view is asked to centre on the playhead. Reaching playEndMs stops
            // playback, and in middle mode that starts the second part.
            if (isPlaying) {
                int curPos;
                if (useAudioTrack) {
                    curPos = audioTrackPlayer.getCurrentPosition();
                } else {
                    curPos = mediaPlayer.getCurrentPosition() + playOffsetMs;
                }
                int offsetMargin = waveform.millisecsToPixels(curPos);
                currentPosition = curPos;
                waveform.setPlayback(offsetMargin);
                clampOffset(offsetMargin - waveformWidth / 2);
                if (curPos >= playEndMs) {
                    pausePlayback();
                }
            }

            if (!scrollLocked && scrollVelocity != 0) {
                // The fling stops at either end: offsetX is clamped to 0 through maxPosition -
                // waveformWidth / 2 and the speed is set to zero.
                int deltaX = scrollVelocity / 30;
                if (scrollVelocity > 80) {
                    scrollVelocity -= 80;
                } else if (scrollVelocity < -80) {
                    scrollVelocity += 80;
                } else {
                    scrollVelocity = 0;
                }

                offsetX += deltaX;
                if (offsetX + waveformWidth / 2 > maxPosition) {
                    offsetX = maxPosition - waveformWidth / 2;
                    scrollVelocity = 0;
                }
                if (offsetX < 0) {
                    offsetX = 0;
                    scrollVelocity = 0;
                }
                targetOffset = offsetX;
            } else if (!scrollLocked) {
                // Moves toward targetOffset by a tenth of the gap, and by at least one pixel. A
                // gap of 55 moves 5, 7 moves 1 and -25 moves -2, so the view slows as it arrives.
                int diff = targetOffset - offsetX;
                int step = 0;
                if (diff > 10) {
                    step = diff / 10;
                } else if (diff > 0) {
                    step = 1;
                } else if (diff < -10) {
                    step = diff / 10;
                } else if (diff < 0) {
                    step = -1;
                }
                offsetX += step;
            }
            waveform.selectionStart = startPosition;
            waveform.selectionEnd = endPosition;
            waveform.offset = offsetX;

            waveform.invalidate();

            startMarker.setContentDescription(getResources().getText(R.string.start_marker) + " "
                    + formatTimeAt(startPosition));
            endMarker.setContentDescription(getResources().getText(R.string.end_marker) + " "
                    + formatTimeAt(endPosition));

            // The start marker's left edge sits markerLeftInset before the selection start on
            // screen. Once the marker is wholly off the left edge, it is made transparent and
            // parked at x 0. While it is back on screen but still flagged hidden, a
            // RingdroidUiRunnable with code 7 is posted.
            int startMarkerPos = startPosition - offsetX - markerLeftInset;
            if (startMarkerPos + startMarker.getWidth() < 0) {
                if (startMarkerVisible) {
                    startMarker.setAlpha(0);
                    startMarkerVisible = false;
                }
                startMarkerPos = 0;
            } else {
                if (!startMarkerVisible) {
                    handler.postDelayed(new RingdroidUiRunnable(this, 7), 0L);
                }
            }

            // The end marker is placed so its right edge lies markerRightInset past the selection
            // end: end 500, offset 100, width 60 and inset 96 put it at x 436. Hiding mirrors the
            // start marker, with code 0 posted when it returns.
            int endMarkerPos = endPosition - offsetX - endMarker.getWidth() + markerRightInset;
            if (endMarkerPos + endMarker.getWidth() < 0) {
                if (endMarkerVisible) {
                    endMarker.setAlpha(0);
                    endMarkerVisible = false;
                }
                endMarkerPos = 0;
            } else {
                if (!endMarkerVisible) {
                    handler.postDelayed(new RingdroidUiRunnable(this, 0), 0L);
                }
            }
            RelativeLayout.LayoutParams startLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Left and top margins position each marker. The start marker sits markerTopOffset
            // below the top, and the end marker sits markerBottomOffset above the bottom of the
            // waveform.
            startLayoutParams.setMargins(startMarkerPos,
                    markerTopOffset,
                    -startMarker.getWidth(),
                    -startMarker.getHeight());
            startMarker.setLayoutParams(startLayoutParams);
            RelativeLayout.LayoutParams endLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            endLayoutParams.setMargins(endMarkerPos,
                    waveform.getMeasuredHeight() - endMarker.getHeight() - markerBottomOffset,
                    -endMarker.getWidth(),
                    -endMarker.getHeight());
            endMarker.setLayoutParams(endLayoutParams);
        }
    }

    /**
     * Request 1 is the recorder started in startEditing. A file URI gives its path directly; any
     * other URI is looked up in MediaStore for the DATA column, and an empty value counts as
     * missing. No success, no data or no path closes the editor. A found path is marked deletable
     * so onDestroy removes the recording, and then it is loaded. Requests 2 and 3 lead to the
     * review prompt.
     */
    @Override
    public final void onActivityResult(int i, int resultCode, Intent intent) {
        switch (i) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        sourceUri = intent.getData();
                        String path = null;
                        if (sourceUri != null) {
                            if ("file".equalsIgnoreCase(sourceUri.getScheme())) {
                                path = sourceUri.getPath();
                            } else {
                                Cursor cursor = null;
                                try {
                                    cursor = getContentResolver().query(
                                            sourceUri,
                                            new String[]{MediaStore.Audio.Media.DATA,
                                                    MediaStore.Audio.Media.DISPLAY_NAME},
                                            null, null, null);

                                    if (cursor != null && cursor.moveToFirst()) {
                                        int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                                        if (dataIndex >= 0) {
                                            path = cursor.getString(dataIndex);

                                            if (TextUtils.isEmpty(path)) {
                                                path = null;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("RingdroidEditActivity", "Failed to resolve file path from Uri: "
                                            + sourceUri, e);
                                } finally {
                                    // The cursor is closed on every path, including a failed
                                    // query.
                                    if (cursor != null && !cursor.isClosed()) {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                        if (path == null) {
                            finish();
                            return;
                        }
                        deletablePath = path;
                        filename = path;
                        loadSoundFile();
                    } else {
                        finish();
                        return;
                    }
                } else {
                    finish();
                    return;
                }
                break;
            case 2:
            case 3:
                showReviewAfterSave();
                break;
        }
    }

    /**
     * Called when the activity handles a configuration change itself. It rebuilds the whole
     * layout, refreshes the zoom buttons, posts RingdroidUiRunnable code 3 after 500 ms, and posts
     * code 4 on the new ad container.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        initViews();
        updateZoomButtons();
        handler.postDelayed(new RingdroidUiRunnable(this, 3), 500L);
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new RingdroidUiRunnable(this, 4));
    }

    /**
     * Menu dispatch. Copy, cut and paste pause playback, show a non-cancelable progress dialog and
     * start a worker thread; their analytics event is logged as Success as soon as the thread
     * starts, before its result is known. Fade is offered only in trim mode for an MP3 file.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (R.id.action_save == itemId) {
            showSaveDialog(true);
            return true;
        }

        if (R.id.action_reset == itemId) {
            resetRange();
            // Setting the target to 0 makes updateDisplay ease the view back to the beginning.
            targetOffset = 0;
            updateDisplay();
            return true;
        }

        if (R.id.action_about == itemId) {
            Intent intentShow = new Intent();
            intentShow.setClass(this, AboutActivity.class);
            startActivity(intentShow);
            return true;
        }

        if (R.id.action_copy == itemId) {
            if (isPlaying) {
                pausePlayback();
            }
            progressDialog = ProgressDialogHelper.create(this);
            progressDialog.setMessage(R.string.progress_dialog_saving);
            progressDialog.setIndeterminate();
            Dialog dialog = progressDialog.dialog;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // Pixel positions are turned into frames through seconds. The last RingtoneSaveThread
            // argument selects copy (0) or cut (1).
            double startTime = waveform.pixelsToSeconds(startPosition);
            double endTime = waveform.pixelsToSeconds(endPosition);
            int startFrame = waveform.secondsToFrames(startTime);
            int endFrame = waveform.secondsToFrames(endTime);
            new RingtoneSaveThread(this, startFrame, endFrame, endTime - startTime, 0).start();
            Bundle bundle = new Bundle();
            bundle.putString("Result", "Success");
            analytics.logEvent("Copy", bundle);
            return true;
        }

        if (R.id.action_paste == itemId) {
            pasteAudio(false);
            return true;
        }

        if (R.id.action_cut == itemId) {
            if (isPlaying) {
                pausePlayback();
            }
            progressDialog = ProgressDialogHelper.create(this);
            progressDialog.setMessage(R.string.progress_dialog_saving);
            progressDialog.setIndeterminate();
            Dialog dialog = progressDialog.dialog;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // Same pixel-to-frame conversion as copy, with mode 1 for cut.
            double startTime = waveform.pixelsToSeconds(startPosition);
            double endTime = waveform.pixelsToSeconds(endPosition);
            int startFrame = waveform.secondsToFrames(startTime);
            int endFrame = waveform.secondsToFrames(endTime);
            new RingtoneSaveThread(this, startFrame, endFrame, endTime - startTime, 1).start();
            Bundle bundle = new Bundle();
            bundle.putString("Result", "Success");
            analytics.logEvent("Cut", bundle);
            return true;
        }

        if (R.id.action_fade == itemId) {
            if (editMode == 0) {
                // Fade needs the file loaded and its type known; a null or empty type also shows
                // the not-ready message.
                if (soundFile == null) {
                    Toast.makeText(this, R.string.fade_file_not_ready, Toast.LENGTH_SHORT).show();
                    return true;
                }
                String codecName = soundFile.getFiletype();
                if (TextUtils.isEmpty(codecName)) {
                    Toast.makeText(this, R.string.fade_file_not_ready, Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (!"MP3".equalsIgnoreCase(codecName)) {
                    finalAlert = createDialogBuilder()
                            .setTitle(R.string.alert_title_failure)
                            .setMessage(getResources().getText(R.string.fade_only_support_mp3))
                            .setPositiveButton(R.string.fade_ok_button, new DialogIndexClickListener(0))
                            .setCancelable(false)
                            .show();
                    return true;
                }
                // Only one fade dialog is kept, so an open one is closed before a new one is
                // built.
                if (fadeDialog != null && fadeDialog.isShowing()) fadeDialog.dismiss();
                fadeDialog = null;

                FadeController fadeController = new FadeController(this, new SettingsTransformV3());
                View viewVolume = LayoutInflater.from(this).inflate(R.layout.volume, null);

                MaterialAutoCompleteTextView autoTextFadeIn = (MaterialAutoCompleteTextView) viewVolume.findViewById(R.id.spFadeIn);
                MaterialAutoCompleteTextView autoTextFadeOut = (MaterialAutoCompleteTextView) viewVolume.findViewById(R.id.spFadeOut);
                Slider sbVolume = (Slider) viewVolume.findViewById(R.id.sbVolume);
                TextView tvCurVol = (TextView) viewVolume.findViewById(R.id.tvCurVol);
                TextView tvFadeInValue = (TextView) viewVolume.findViewById(R.id.tvFadeInValue);
                TextView tvFadeOutValue = (TextView) viewVolume.findViewById(R.id.tvFadeOutValue);

                String[] fadeValues = getResources().getStringArray(R.array.fadeValues);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, com.google.android.material.R.layout.mtrl_auto_complete_simple_item, fadeValues);
                autoTextFadeIn.setAdapter(arrayAdapter);
                autoTextFadeOut.setAdapter(arrayAdapter);

                // AppConstants.sortOrder and repeatMode hold the fade-in and fade-out choices as
                // indexes into fadeValues; they pass through FadeController.clampIndex before use.
                int valueFadeIn = FadeController.clampIndex(AppConstants.sortOrder, fadeValues.length);
                int valueFadeOut = FadeController.clampIndex(AppConstants.repeatMode, fadeValues.length);
                autoTextFadeIn.setText(fadeValues[valueFadeIn], false);
                autoTextFadeOut.setText(fadeValues[valueFadeOut], false);

                fadeController.setValueText(tvFadeInValue, getString(R.string.fade_in_text), fadeValues[valueFadeIn]);
                fadeController.setValueText(tvFadeOutValue, getString(R.string.fade_out_text), fadeValues[valueFadeOut]);

                autoTextFadeIn.setOnItemClickListener(new FadeItemClickListener(fadeController, fadeValues, tvFadeInValue, 0));
                autoTextFadeOut.setOnItemClickListener(new FadeItemClickListener(fadeController, fadeValues, tvFadeOutValue, 1));

                // The label shows the volume relative to cutVolumeLevel with a sign: with
                // cutVolumeLevel 10 and volume 13 it reads +3. The slider spans 0 to twice
                // cutVolumeLevel in whole steps, so the neutral level sits in the middle.
                tvCurVol.setText(String.format(Locale.getDefault(), "%+d", AppConstants.volume - AppConstants.cutVolumeLevel));
                sbVolume.setValueFrom(0f);
                sbVolume.setValueTo(AppConstants.cutVolumeLevel * 2);
                sbVolume.setValue(AppConstants.volume);
                sbVolume.setStepSize(1f);
                sbVolume.setTickVisible(true);
                sbVolume.setLabelFormatter(fadeController);
                sbVolume.addOnChangeListener(new VolumeChangeListener(fadeController, tvCurVol));
                // Only OK applies the choices, through FadeApplyListener; Cancel just closes the
                // dialog.
                fadeDialog = createDialogBuilder()
                        .setTitle(R.string.fade_dialog_title)
                        .setView(viewVolume)
                        .setPositiveButton(R.string.fade_ok_button, new FadeApplyListener(fadeController, autoTextFadeIn, fadeValues, autoTextFadeOut, sbVolume))
                        .setNegativeButton(R.string.fade_cancel_button, null)
                        .show();

                Bundle bundle = new Bundle();
                bundle.putString("Result", "Success");
                analytics.logEvent("Fade", bundle);
                return true;
            } else {
                // Middle and paste modes refuse fade with a long toast.
                Toast.makeText(this, getString(R.string.fade_cut_mode_error_text), Toast.LENGTH_LONG).show();
                return true;
            }
        }

        if (R.id.action_rate == itemId) {
            SettingsTransformV3.INSTANCE.getSessionStore(this).openPlayStore(this);
            Bundle bundle = new Bundle();
            bundle.putString("Menu", "EditMode");
            analytics.logEvent("Rate", bundle);
            return true;
        }

        // The Up arrow just closes the editor.
        if (android.R.id.home == itemId) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
        // playModeState is cleared before pausing, so pausePlayback does not go on to play the
        // second half of a middle-mode preview while the screen is away.
        playModeState = 0;
        pausePlayback();
    }

    /**
     * Resumes the banner, lets the permission helper settle a pending request, and handles a
     * pending settings-write request. With write permission and storage access (treated as granted
     * from API 30 on), it posts RingdroidUiRunnable code 5. Without write permission, it clears
     * the request and closes.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (permissionHelper != null) permissionHelper.resolvePendingRequest();
        if (adView != null) adView.resume();

        if (permissionRequest != 0) {
            if (Settings.System.canWrite(this)) {
                if (Settings.System.canWrite(this)) {
                    boolean isGranted = false;
                    if (Build.VERSION.SDK_INT >= 30) {
                        isGranted = true;
                    } else {
                        int perm = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                        isGranted = (perm == 0) ? true : false;
                    }

                    if (isGranted && permissionRequest != 0) {
                        new Handler().post(new RingdroidUiRunnable(this, 5));
                    }
                }
            } else {
                if (!Settings.System.canWrite(this)) {
                    permissionRequest = 0;
                    finish();
                }
            }
        }
    }

    /**
     * Space toggles playback from the start marker; startPlaybackAt pauses instead when already
     * playing.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            startPlaybackAt(startPosition, false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Waits up to one second each for the load and save threads, stops the executor, and stops and
     * releases both players. It then deletes a recorded file and dismisses every dialog, so no
     * window outlives the activity.
     */
    @Override
    public final void onDestroy() {
        if (loadThread != null && loadThread.isAlive()) {
            try {
                loadThread.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        if (saveThread != null && saveThread.isAlive()) {
            try {
                saveThread.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
        loadThread = null;
        saveThread = null;

        if (!executorHolder.isShutdown()) {
            executorHolder.shutdownNow();
        }

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (audioTrackPlayer != null) {
            if (audioTrackPlayer.isPlaying()
                    || ((AudioTrack) audioTrackPlayer.track).getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                audioTrackPlayer.stop();
            }
            audioTrackPlayer.stop();
            ((AudioTrack) audioTrackPlayer.track).release();
            audioTrackPlayer = null;
        }

        // Remove the file that came back from the sound recorder
        if (deletablePath != null) {
            try {
                File f = new File(deletablePath);
                f.delete();
                // Also removes the recorder's MediaStore entry; a SecurityException from either
                // step is ignored.
                getContentResolver().delete(sourceUri, null, null);
            } catch (SecurityException e) {
            }
        }

        if (adView != null) adView.destroy();
        if (progressDialog != null && progressDialog.dialog.isShowing()) progressDialog.dismiss();
        if (finalAlert != null && finalAlert.isShowing()) finalAlert.dismiss();
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
        if (fadeDialog != null && fadeDialog.isShowing()) fadeDialog.dismiss();
        fadeDialog = null;

        super.onDestroy();
    }

    /**
     * Play/stop toggle: a call while playing only pauses. Nothing happens while mediaPlayer is
     * null, or while audioTrackPlayer is null when AudioTrack playback is chosen. Trim mode plays
     * around pos; middle mode sets stage 1 before playing; paste mode checks the clipboard with
     * isPasteAllowed and then goes through pasteAudio(true).
     */
    public final synchronized void startPlaybackAt(int pos, boolean m4aToWav) {
        if (isPlaying) {
            pausePlayback();
            return;
        }

        if (mediaPlayer == null) return;
        if (useAudioTrack && audioTrackPlayer == null) return;

        if (editMode == 0) {
            playFrom(pos, m4aToWav);
        } else if (editMode == 1) {
            playModeState = 1;
            playFrom(pos, m4aToWav);
        } else if (editMode == 2) {
            boolean pasteStatus = isPasteAllowed();
            if (!pasteStatus) {
                Toast.makeText(this, getText(R.string.paste_error_text), Toast.LENGTH_SHORT).show();
                return;
            }
            pasteAudio(true);
        }
    }

    /**
     * Pauses whichever engine is active, clears isPlaying and updates the button.
     */
    public final synchronized void pausePlayback() {
        if (useAudioTrack) {
            if (audioTrackPlayer != null && audioTrackPlayer.isPlaying()) {
                if (audioTrackPlayer.isPlaying()) {
                    ((AudioTrack) audioTrackPlayer.track).pause();
                }
            }
        } else {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        isPlaying = false;
        updatePlayButton();

        // In middle-cut mode the part after the selection plays once the first part ends
        if (editMode == 1 && playModeState == 1) {
            // Stage 2 is set before playFrom, so the second part does not chain again when it
            // ends.
            playModeState = 2;
            playFrom(endPosition, false);
        }
    }

    /**
     * Keeps a marker position within 0 and maxPosition.
     */
    public final int clampPosition(int pos) {
        if (pos < 0) {
            return 0;
        }
        if (pos > maxPosition) {
            return maxPosition;
        }
        return pos;
    }

    /**
     * Sets the scroll target so that half the view stays within the waveform: maxPosition 1000,
     * width 400 and value 900 give 800, and negative values give 0. Requests are ignored while a
     * finger scrolls.
     */
    public final void clampOffset(int value) {
        if (!scrollLocked) {
            targetOffset = value;
            if (targetOffset + (waveformWidth / 2) > maxPosition) {
                targetOffset = maxPosition - (waveformWidth / 2);
            }
            if (targetOffset < 0) {
                targetOffset = 0;
            }
        }
    }

    /**
     * Sets the default selection by length. Over 30 s it selects 15 to 30 s. From 15 to 30 s it
     * selects the last 15 s, so 20 s gives 5 to 20 s. Shorter sounds select 0 to 15 s capped at
     * the end, so 10 s selects everything. An uninitialized waveform counts as 0 s, and with no
     * waveform view nothing changes.
     */
    public final void resetRange() {
        if (waveform != null) {
            double totalTime = waveform.initialized
                    ? waveform.pixelsToSeconds(maxPosition)
                    : 0;

            if (totalTime > 30.0D) {
                startPosition = waveform.secondsToPixels(15.0D);
                endPosition = waveform.secondsToPixels(30.0D);
            } else if (totalTime >= 15.0D && totalTime <= 30.0D) {
                startPosition = waveform.secondsToPixels(totalTime - 15.0D);
                endPosition = waveform.secondsToPixels(totalTime);
            } else {
                startPosition = waveform.secondsToPixels(0.0D);
                endPosition = waveform.secondsToPixels(15.0D);
                if (endPosition > maxPosition) {
                    endPosition = maxPosition;
                }
            }
        }
    }

    /**
     * Pauses, then hands the end-marker frame and the total length in seconds to IdSelectionKey
     * behind a non-cancelable progress dialog.
     */
    public final void pasteAudio(boolean m4aToWav) {
        if (isPlaying) {
            pausePlayback();
        }

        double startTime = waveform.pixelsToSeconds(endPosition);
        int startFrame = waveform.secondsToFrames(startTime);
        double endTime = waveform.pixelsToSeconds(maxPosition);

        progressDialog = ProgressDialogHelper.create(this);
        progressDialog.setMessage(R.string.progress_dialog_saving);
        progressDialog.setIndeterminate();
        Dialog dialog = progressDialog.dialog;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new IdSelectionKey(this, startFrame, m4aToWav, endTime).start();

        // The Paste event is logged as Success once the thread starts.
        Bundle bundle = new Bundle();
        bundle.putString("Result", "Success");
        analytics.logEvent("Paste", bundle);
    }

    /**
     * Paste needs clipboard content, flagged by AppConstants.isUpdating. A decoded clipboard is
     * usable whenever AudioTrack playback is on. Otherwise the clipboard's extension must equal
     * this file's, and an .m4a pair is refused when the clipboard is decoded. onPrepareOptionsMenu
     * applies the same rule to the Paste item.
     */
    public final boolean isPasteAllowed() {
        if (AppConstants.isUpdating && useAudioTrack && AppConstants.clipboardDecoded) {
            return true;
        } else if (AppConstants.isUpdating && AppConstants.fileExtension.equals(extension)) {
            if (extension.equals(".m4a") && AppConstants.clipboardDecoded) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * realSave true is a real save and opens the name and type dialog. realSave false with an edited
     * sound saves straight to the temp file as music.
     */
    public final void showSaveDialog(boolean realSave) {
        // In paste mode nothing is saved unless the clipboard fits.
        if (editMode == 2 && !isPasteAllowed()) {
            Toast.makeText(this, getText(R.string.paste_error_text), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stage 2 stops pausePlayback from chaining middle-mode playback while saving.
        playModeState = 2;
        if (isPlaying) {
            pausePlayback();
        }
        // savedMode 0 files the temporary save as music; makeRingtoneFilename returns temp.mp3 for
        // it.
        if (soundFile.isEdited() && !realSave) {
            savedMode = 0;
            saveRingtone("temp", realSave);
            return;
        }
        new SaveActionCallback(this, 0);
        // The SaveNameHandler message travels with the dialog and carries realSave to the code
        // that runs once the user confirms.
        Message message = Message.obtain(new SaveNameHandler(this, realSave));
        Resources resources = getResources();
        String originalName = artist;
        SpinnerNameDialog saveDialog = new SpinnerNameDialog(this, R.style.SaveAsDialogTheme);
        DialogButtonClickListener saveListener = new DialogButtonClickListener(saveDialog, 0);
        DialogButtonClickListener cancelListener = new DialogButtonClickListener(saveDialog, 1);
        saveDialog.setContentView(R.layout.file_save);
        saveDialog.setTitle(resources.getString(R.string.file_save_title));
        ArrayList<String> typeNames = new ArrayList<>();
        saveDialog.items = typeNames;
        // Adding the names in this order makes each spinner index equal its savedMode: 0 music, 1
        // alarm, 2 notification, 3 ringtone.
        typeNames.add(resources.getString(R.string.type_music));
        typeNames.add(resources.getString(R.string.type_alarm));
        typeNames.add(resources.getString(R.string.type_notification));
        typeNames.add(resources.getString(R.string.type_ringtone));
        saveDialog.nameField = (EditText) saveDialog.findViewById(R.id.filename);
        saveDialog.prefix = originalName;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner typeSpinner = (Spinner) saveDialog.findViewById(R.id.ringtone_type);
        saveDialog.spinner = typeSpinner;
        typeSpinner.setAdapter(adapter);
        // Ringtone is preselected, both in the spinner and in the dialog's own selectedIndex.
        typeSpinner.setSelection(3);
        saveDialog.selectedIndex = 3;
        saveDialog.applySelection(false);
        typeSpinner.setOnItemSelectedListener(new SaveTypeSelectedListener(saveDialog));
        ((Button) saveDialog.findViewById(R.id.save)).setOnClickListener(saveListener);
        ((Button) saveDialog.findViewById(R.id.cancel)).setOnClickListener(cancelListener);
        saveDialog.replyMessage = message;
        saveDialog.show();
    }

    /**
     * Saves the selection on a PendingSave thread behind a non-cancelable progress dialog.
     * Conversion needs realSave and a media type; below API 30 it also requires that the sound has not
     * been edited.
     */
    public final void saveRingtone(CharSequence title, boolean realSave) {
        boolean convert = Build.VERSION.SDK_INT >= 30
                ? realSave & FutureUtils.isMediaType(savedMode)
                : realSave & !soundFile.isEdited() & FutureUtils.isMediaType(savedMode);
        double startTime = waveform.pixelsToSeconds(startPosition);
        double endTime = waveform.pixelsToSeconds(endPosition);
        int startFrame = waveform.secondsToFrames(startTime);
        int endFrame = waveform.secondsToFrames(endTime);
        // Expected length in ms. Middle mode keeps everything except the selection: a total of
        // 60.7 s truncates to 60, and a 10.2 s selection gives (60 - 10.2 + 0.5) * 1000 = 50300.
        // Other modes use the selection itself, so 10.2 s gives 10700.
        int duration;
        if (editMode == 1) {
            int max = maxPosition;
            WaveformView waveformView = waveform;
            long totalSeconds = waveformView != null && waveformView.initialized
                    ? (long) waveformView.pixelsToSeconds(max) : 0L;
            duration = (int) ((totalSeconds - (endTime - startTime) + 0.5) * 1000.0);
        } else {
            duration = (int) ((endTime - startTime + 0.5) * 1000.0);
        }
        progressDialog = ProgressDialogHelper.create(this);
        progressDialog.setMessage(R.string.progress_dialog_saving);
        progressDialog.setIndeterminate();
        Dialog dialog = progressDialog.dialog;
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // After the dialog is up, the PendingSave thread is started and kept in saveThread so
        // onDestroy can wait for it.
        progressDialog.show();
        (saveThread = new PendingSave(this, convert, title, realSave, startFrame, endFrame, duration)).start();
    }

    /**
     * Shows a final alert. Calls from other threads run again on the UI thread through
     * TaskRunnable. With an exception, the full stack is logged, the title says failure and the
     * result is set to cancelled; without one, the title says success. The text is the message,
     * then ": " and the exception message, which is empty when there is none. A BadTokenException
     * from a dead window is logged instead of thrown.
     */
    public final void showError(Exception e, CharSequence message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new TaskRunnable(this, e, message, 1));
            return;
        }
        CharSequence alertTitle;
        if (e != null) {
            Log.e("RingdroidEditActivity", "Error: " + message);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            e.printStackTrace(new PrintWriter(stream, true));
            Log.e("RingdroidEditActivity", stream.toString());
            alertTitle = getResources().getText(R.string.alert_title_failure);
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Log.i("RingdroidEditActivity", "Success: " + message);
            alertTitle = getResources().getText(R.string.alert_title_success);
        }
        String text = message + ": " + (e != null ? e.getMessage() : "");
        if (!isFinishing() && !isDestroyed()) {
            try {
                finalAlert = createDialogBuilder()
                        .setTitle(alertTitle)
                        .setMessage(text)
                        .setPositiveButton(R.string.alert_ok_button, new AlertButtonListener(this, 0))
                        .setCancelable(false)
                        .show();
            } catch (WindowManager.BadTokenException e2) {
                Log.e("RingdroidEditActivity", "Failed to show final alert: Activity window destroyed", e2);
            }
        }
    }

    /**
     * Chooses the play window from pos, the markers, editMode and playModeState, then prepares the
     * player and starts it. Trim mode plays a tap before the start up to the start marker, a tap
     * inside up to the end marker, and a tap after the end up to the end of the sound. Any failure
     * goes to showError.
     */
    public final void playFrom(int pos, boolean m4aToWav) {
        synchronized (this) {
            try {
                playStartMs = waveform.pixelsToMillisecs(pos);
                // Middle mode: a tap before the start plays up to the start in stage 1, and
                // otherwise plays from the end marker to the end. A tap inside plays from the end
                // marker to the end and sets stage 2. A tap after the end plays to the end from
                // stage 1 and does nothing in stage 2.
                if (pos < startPosition) {
                    if (editMode == 0) {
                        playEndMs = waveform.pixelsToMillisecs(startPosition);
                    } else if (editMode == 1) {
                        if (playModeState == 1) {
                            playEndMs = waveform.pixelsToMillisecs(startPosition);
                        } else {
                            playStartMs = waveform.pixelsToMillisecs(endPosition);
                            playEndMs = waveform.pixelsToMillisecs(maxPosition);
                        }
                    }
                } else if (pos > endPosition) {
                    if (editMode == 1) {
                        if (playModeState == 1) {
                            playModeState = 2;
                            playStartMs = waveform.pixelsToMillisecs(pos);
                            playEndMs = waveform.pixelsToMillisecs(maxPosition);
                        } else {
                            return;
                        }
                    } else {
                        playEndMs = waveform.pixelsToMillisecs(maxPosition);
                    }
                } else {
                    if (editMode == 0) {
                        playEndMs = waveform.pixelsToMillisecs(endPosition);
                    } else if (editMode == 1) {
                        if (playModeState == 1) {
                            playStartMs = waveform.pixelsToMillisecs(endPosition);
                            playEndMs = waveform.pixelsToMillisecs(maxPosition);
                            playModeState = 2;
                        } else if (playModeState == 2) {
                            playStartMs = waveform.pixelsToMillisecs(endPosition);
                            playEndMs = waveform.pixelsToMillisecs(maxPosition);
                        }
                    }
                }

                playOffsetMs = 0;

                // Window edges become frames by way of seconds, so 12500 ms becomes
                // secondsToFrames(12.5), and then byte offsets of seekable frames; a negative
                // offset rules out subset playback.
                final int startFrame = waveform.secondsToFrames(playStartMs * 0.001);
                final int endFrame = waveform.secondsToFrames(playEndMs * 0.001);

                int startByteOffset = soundFile.getSeekableFrameOffset(startFrame);
                int endByteOffset = soundFile.getSeekableFrameOffset(endFrame);

                // Subset playback loads only the window's byte range, so the player's position 0
                // is playStartMs and playOffsetMs is set to it. For an edited sound, a range of
                // the same length is read from the start of temp.mp3. If this throws, the whole
                // source file is loaded instead with offset 0.
                if (useSubsetPlayback && startByteOffset >= 0 && endByteOffset >= 0) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build());
                        if (soundFile.isEdited() && !m4aToWav) {
                            String tempPath = getFilesDir().getAbsolutePath() + "/temp.mp3";
                            File lowerTempFile = new File(tempPath);

                            try (FileInputStream subsetInputStream = new FileInputStream(lowerTempFile.getAbsolutePath())) {
                                mediaPlayer.setDataSource(
                                        subsetInputStream.getFD(),
                                        0,
                                        endByteOffset - startByteOffset);
                            }
                        } else {
                            try (FileInputStream subsetInputStream = new FileInputStream(sourceFile.getAbsolutePath())) {
                                mediaPlayer.setDataSource(
                                        subsetInputStream.getFD(),
                                        startByteOffset,
                                        endByteOffset - startByteOffset);
                            }
                        }
                        mediaPlayer.prepare();
                        playOffsetMs = playStartMs;
                    } catch (Exception e) {
                        System.out.println("Exception trying to play file subset");
                        mediaPlayer.reset();
                        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build());
                        mediaPlayer.setDataSource(sourceFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        playOffsetMs = 0;
                    }
                } else {
                    // Whole-file playback: position 0 is the start of the source, so playOffsetMs
                    // stays 0.
                    mediaPlayer.reset();
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build());
                    mediaPlayer.setDataSource(sourceFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    playOffsetMs = 0;
                }

                // AudioTrack path: seek in source milliseconds, then flush and play the track and
                // start a ReadErrorHolder thread, kept in the player's links field, only when it
                // is not already playing.
                if (useAudioTrack) {
                    audioTrackPlayer.weights = new MultiTypeWrapper(this, 10);
                    isPlaying = true;

                    audioTrackPlayer.seekTo(playStartMs);
                    WeightedSlotMap playerRef = audioTrackPlayer;

                    AudioTrack audioTrackObj = (AudioTrack) playerRef.track;

                    if (!playerRef.isPlaying()) {
                        playerRef.wrapped = true;
                        audioTrackObj.flush();
                        audioTrackObj.play();
                        Thread playbackThread = new ReadErrorHolder(playerRef, 1);
                        playerRef.links = playbackThread;
                        playbackThread.start();
                    }

                    updateDisplay();
                    updatePlayButton();
                    return;
                }

                // Completion, error and seek-complete callbacks are set on each start.
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener2(this));
                mediaPlayer.setOnErrorListener(new PlaybackErrorListener(this));
                mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
                if (playOffsetMs == 0) {
                    // Only seek here; playback is started once the seek completes
                    if (!useSubsetPlayback && soundFile.isEdited() && !m4aToWav) {
                        // Edited sound without subset playback: temp.mp3 is loaded whole, treated
                        // as starting at playStartMs, and sought to 0.
                        String tempPath = getFilesDir().getAbsolutePath() + "/temp.mp3";
                        File lowerTempFile = new File(tempPath);

                        mediaPlayer.reset();
                        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .build());
                        mediaPlayer.setDataSource(lowerTempFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        playOffsetMs = playStartMs;
                        mediaPlayer.seekTo(0);
                    } else {
                        mediaPlayer.seekTo(playStartMs);
                    }
                    return;
                }
                // A subset load already begins at playStartMs, so playback starts right away.
                isPlaying = true;
                mediaPlayer.start();
                updateDisplay();
                updatePlayButton();

            } catch (Exception e) {
                showError(e, getResources().getText(R.string.play_error));
            }
        }
    }

    /**
     * Copy and cut are always enabled; Paste is enabled by the same rule as isPasteAllowed.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_copy).setEnabled(true);
        menu.findItem(R.id.action_cut).setEnabled(true);
        if (AppConstants.isUpdating && useAudioTrack && AppConstants.clipboardDecoded) {
            menu.findItem(R.id.action_paste).setEnabled(true);
        } else if (AppConstants.isUpdating && AppConstants.fileExtension.equals(extension)) {
            if (extension.equals(".m4a") && AppConstants.clipboardDecoded) {
                menu.findItem(R.id.action_paste).setEnabled(false);
            } else {
                menu.findItem(R.id.action_paste).setEnabled(true);
            }
        } else {
            menu.findItem(R.id.action_paste).setEnabled(false);
        }

        return true;
    }

    /**
     * Save always shows in the bar with its text; fade, copy, cut and paste go there only when
     * there is room.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_options, menu);

        MenuItem item = menu.findItem(R.id.action_save);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        menu.findItem(R.id.action_fade).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.action_cut).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.action_paste).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }
}
