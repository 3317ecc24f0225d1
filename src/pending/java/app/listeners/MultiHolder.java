package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.z2_2;

import app.checks.Checks;
import app.clock.WallClock;
import app.continuations.ReportSendContinuation;
import app.coroutine.SerialExecutor;
import app.crashlytics.CrashController;
import app.crashlytics.DataCollectionGate;
import app.crashlytics.ResourceUtils;
import app.documents.ParamHolder;
import app.emojicompat.PlayLogger;
import app.emojicompat.TaskRunnable;
import app.inject.ValueProvider;
import app.persistence.ReportStore;
import app.persistence.SettingsFileDir;
import app.playservice.ServiceConnector;
import app.playservice.ServiceTask;
import app.providers.InstanceProvider;
import app.review.ReviewRequestTask;
import app.review.ReviewService;
import app.reviewerrors.ReviewErrorCodes;
import app.screens.PanelOwner;
import app.solver.BuilderUtils;
import app.solver.GoalRow;
import app.solver.GoalVariable;
import app.text.TextUtil;
import app.timing.UptimeClock;
import app.transport.TransportDefaults;
import app.transport.TransportEngine;
import app.transport.UploadScheduler;
import app.workextras.WorkExtras;
import app.workjobs.StopWorkTask;
import app.workmodel.WorkId;
import app.workrunner.WorkProcessor;
import app.workrunner.WorkToken;
import app.worktasks.WorkTaskExecutor;
import app.worktokens.TokenRegistry;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One holder type serving several unrelated roles. The constructor fixes variant, and each method
 * casts payload and extra to the types its variant stored. Calling a method built for another
 * variant fails with ClassCastException or NullPointerException.
 */
public final class MultiHolder implements ValueProvider, SuccessContinuation {
    // Selects which role this holder plays; payload and extra are interpreted accordingly
    public final int variant;
    public Object payload;
    public Object extra;

    public MultiHolder() {
        this.variant = 8;
        this.payload = new AtomicInteger();
        this.extra = new AtomicInteger();
    }

    public MultiHolder(Context context) {
        this.variant = 3;
        this.payload = context;
        this.extra = null;
    }

    public MultiHolder(Activity activity, Uri uri) throws IOException {
        this.variant = 9;
        // A file: URI is kept as a plain File in payload and extra stays null. isWritable and
        // toString rely on that null to pick the File branch.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            this.payload = new File(URI.create(uri.toString()));
            return;
        }
        try {
            // Flag 3 is read plus write grant, persisted so the tree stays reachable after
            // restarts. A refusal surfaces as IOException and the holder is not used.
            activity.getContentResolver().takePersistableUriPermission(uri, 3);
        } catch (Exception e) {
            throw new IOException(e);
        }
        this.extra = new ParamHolder(activity, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)));
    }

    public MultiHolder(WorkProcessor processor, WorkTaskExecutor executor) {
        this.variant = 12;
        // getClass() throws NullPointerException here, so a null processor or executor fails at
        // construction.
        processor.getClass();
        executor.getClass();
        this.payload = processor;
        this.extra = executor;
    }

    public MultiHolder(TokenRegistry registry) {
        this.variant = 11;
        this.payload = registry;
        // A private lock object. Every registry access below synchronizes on it.
        this.extra = new Object();
    }

    public MultiHolder(AudioFormatInfo audioFormatInfo) {
        this.variant = 0;
        this.payload = audioFormatInfo;
        // Only resample when the source rate differs from 44.1 kHz
        this.extra = (audioFormatInfo == null || audioFormatInfo.sampleRate == 44100) ? null : new Resampler(audioFormatInfo.sampleRate);
    }

    public MultiHolder(ReviewService reviewService) {
        this.variant = 13;
        this.extra = new Handler(Looper.getMainLooper());
        this.payload = reviewService;
    }

    public MultiHolder(GoalRow row) {
        this.variant = 10;
        this.extra = row;
    }

    public MultiHolder(PanelOwner owner, androidx.fragment.app.b0_2 fragment, FrameLayout frameLayout) {
        this.variant = 4;
        this.payload = fragment;
        this.extra = frameLayout;
    }

    /**
     * source must hold a Context in payload. If the Unity version resource is found, the result is
     * payload "Unity" and extra the version string. If the Flutter asset is found, payload is
     * "Flutter". Otherwise both are null.
     */
    public MultiHolder(MultiHolder source) {
        this.variant = 2;
        int resourceId = ResourceUtils.getResourceId((Context) source.payload, "com.google.firebase.crashlytics.unity_version", "string");
        boolean isFlutter = false;
        if (resourceId != 0) {
            this.payload = "Unity";
            String string = ((Context) source.payload).getResources().getString(resourceId);
            this.extra = string;
            String message = TextUtil.join("Unity Editor version is: ", string);
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", message, null);
                return;
            }
            return;
        }
        if (((Context) source.payload).getAssets() != null) {
            // A Flutter build ships this asset; its presence identifies the platform
            try {
                InputStream stream = ((Context) source.payload).getAssets().open("flutter_assets/NOTICES.Z");
                if (stream != null) {
                    stream.close();
                }
                isFlutter = true;
            } catch (IOException ignored) {
            }
        }
        if (!isFlutter) {
            this.payload = null;
            this.extra = null;
        } else {
            this.payload = "Flutter";
            this.extra = null;
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Development platform is: Flutter", null);
            }
        }
    }

    public MultiHolder(int variant, Object payload, Object extra) {
        this.variant = variant;
        this.payload = payload;
        this.extra = extra;
    }

    public MultiHolder(Object extra, Object payload, int variant, boolean flag) {
        this.variant = variant;
        this.extra = extra;
        this.payload = payload;
    }

    /**
     * Without a ParamHolder the answer is the File's canWrite. Otherwise the caller needs a write
     * grant and the document must allow writing.
     */
    public boolean isWritable() {
        ParamHolder paramHolder = (ParamHolder) this.extra;
        if (paramHolder == null) {
            return ((File) this.payload).canWrite();
        }
        Context context = paramHolder.context;
        Uri uri = paramHolder.uri;
        // Flag 2 asks for write permission. Any result other than 0 (granted) means not writable.
        if (context.checkCallingOrSelfUriPermission(uri, 2) != 0) {
            return false;
        }
        String mimeType = android.support.v4.media.session.a_2.q(context, uri, "mime_type");
        int flags = (int) android.support.v4.media.session.a_2.p(context, uri, "flags", 0);
        // An empty MIME type means the document was not found, so the answer is false. Otherwise
        // any one of these is enough: document flag 4 (delete), flag 8 on a directory (create
        // children), or flag 2 (write).
        return !TextUtils.isEmpty(mimeType) && ((flags & 4) != 0 || ("vnd.android.document/directory".equals(mimeType) && (flags & 8) != 0) || (!TextUtils.isEmpty(mimeType) && (flags & 2) != 0));
    }

    public boolean hasEntry(WorkId id) {
        boolean containsKey;
        // Shares the lock object with the other registry methods, so lookups never interleave with
        // removals.
        synchronized (this.extra) {
            containsKey = ((TokenRegistry) this.payload).tokens.containsKey(id);
        }
        return containsKey;
    }

    /**
     * An existing marker is left as it is. An IO failure is only logged, so callers never see an
     * exception.
     */
    public void createMarker() {
        String name = (String) this.payload;
        try {
            SettingsFileDir fileStore = (SettingsFileDir) this.extra;
            fileStore.getClass();
            new File((File) fileStore.filesDir, name).createNewFile();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", "Error creating marker: ".concat(name), e);
        }
    }

    public void deleteTempFile() {
        File file = (File) this.extra;
        if (file != null && file.exists() && !file.delete()) {
            Log.w("VoiceEffectProcessor", "Failed to delete temp file: " + file.getAbsolutePath());
        }
    }

    /**
     * Takes 16-bit little-endian PCM and returns interleaved stereo. Mono is widened first, then
     * resampled when a Resampler exists. Null or empty input returns an empty array.
     */
    public byte[] resample(byte[] data) {
        if (data == null || data.length == 0) {
            return new byte[0];
        }
        AudioFormatInfo audioFormatInfo = (AudioFormatInfo) this.payload;
        if (audioFormatInfo != null && audioFormatInfo.channels == 1) {
            if (data.length == 0) {
                data = new byte[0];
            } else {
                // Duplicate each 16-bit mono sample into the left and right channel
                byte[] stereo = new byte[data.length * 2];
                // Example: mono bytes a0 a1 b0 b1 become a0 a1 a0 a1 b0 b1 b0 b1.
                for (int i = 0; i < data.length; i += 2) {
                    int target = i * 2;
                    stereo[target] = data[i];
                    int next = i + 1;
                    stereo[target + 1] = data[next];
                    stereo[target + 2] = data[i];
                    stereo[target + 3] = data[next];
                }
                data = stereo;
            }
        }
        Resampler resampler = (Resampler) this.extra;
        if (resampler == null) {
            return data;
        }
        double step = resampler.step;
        if (data.length == 0) {
            return new byte[0];
        }
        // Four bytes per stereo frame; a trailing partial frame is dropped. Example: 10 bytes give
        // 2 frames.
        int frames = data.length / 4;
        if (frames <= 0) {
            return new byte[0];
        }
        // Two shorts per frame, for frames left over from earlier calls plus the new ones. Growth
        // is at least 4096 shorts or double the old size.
        int required = (frames + resampler.frameCount) * 2;
        short[] samples = resampler.samples;
        if (samples.length < required) {
            short[] grown = new short[Math.max(required, Math.max(4096, samples.length * 2))];
            int stored = resampler.frameCount;
            if (stored > 0) {
                System.arraycopy(resampler.samples, 0, grown, 0, stored * 2);
            }
            resampler.samples = grown;
        }
        // New frames are appended after the frames kept from previous calls.
        int writeIndex = resampler.frameCount * 2;
        int readIndex = 0;
        while (true) {
            int lastByte = readIndex + 3;
            if (lastByte < data.length) {
                short[] buffer = resampler.samples;
                int rightIndex = writeIndex + 1;
                // The low byte is masked to stay unsigned. The high byte keeps its sign, so
                // negative samples decode correctly.
                buffer[writeIndex] = (short) ((data[readIndex + 1] << 8) | (data[readIndex] & 255));
                writeIndex += 2;
                buffer[rightIndex] = (short) ((data[lastByte] << 8) | (data[readIndex + 2] & 255));
                readIndex += 4;
            } else {
                // The copy loop ends once fewer than four bytes remain.
                resampler.frameCount += frames;
                if (resampler.frameCount < 2) {
                    return new byte[0];
                }
                // Keep enough frames after the last position for the filter taps
                double lastPosition = resampler.frameCount - 9;
                double position = resampler.position;
                // Until position reaches lastPosition no output is produced. The pending frames
                // remain in the resampler for the next call.
                if (position > lastPosition) {
                    resampler.compact();
                    return new byte[0];
                }
                // Example: frameCount 100, position 0.0, step 1.5 give lastPosition 91 and
                // floor(91 / 1.5) + 1 = 61 output frames.
                int outputFrames = ((int) Math.floor((lastPosition - position) / step)) + 1;
                if (outputFrames <= 0) {
                    resampler.compact();
                    return new byte[0];
                }
                byte[] output = new byte[outputFrames * 4];
                int outputIndex = 0;
                for (int frame = 0; frame < outputFrames; frame++) {
                    int base = (int) Math.floor(resampler.position);
                    double fraction = resampler.position - base;
                    double weightSum = 0.0d;
                    double left = 0.0d;
                    double right = 0.0d;
                    // 16-tap Blackman-windowed sinc interpolation around the current position
                    for (int tap = 0; tap < 16; tap++) {
                        // The taps span base - 7 to base + 8. Indices past either end are clamped,
                        // which repeats the first or last stored frame.
                        int sampleFrame = (base + tap) - 7;
                        if (sampleFrame < 0) {
                            sampleFrame = 0;
                        } else {
                            int frameCount = resampler.frameCount;
                            if (sampleFrame >= frameCount) {
                                sampleFrame = frameCount - 1;
                            }
                        }
                        double offset = (tap - 7) - fraction;
                        double cutoff = resampler.cutoff;
                        double window = 0.0d;
                        double windowPosition = offset + 7.0d;
                        // windowPosition equals tap - fraction. When fraction > 0 the first tap
                        // falls below 0 and gets zero weight.
                        if (windowPosition >= 0.0d && windowPosition <= 15.0d) {
                            double angle = (windowPosition * 6.283185307179586d) / 15.0d;
                            window = (Math.cos(angle * 2.0d) * 0.08d) + (0.42d - (Math.cos(angle) * 0.5d));
                        }
                        // A cutoff below 0.5 widens the sinc to low-pass the signal. The weight is
                        // scaled to match.
                        double scale = cutoff * 2.0d;
                        double scaledOffset = offset * scale;
                        double sinc;
                        if (scaledOffset == 0.0d) {
                            sinc = 1.0d;
                        } else {
                            double phase = scaledOffset * 3.141592653589793d;
                            sinc = Math.sin(phase) / phase;
                        }
                        double weight = scale * sinc * window;
                        weightSum += weight;
                        int sampleIndex = sampleFrame * 2;
                        left = (resampler.samples[sampleIndex] * weight) + left;
                        right = (resampler.samples[sampleIndex + 1] * weight) + right;
                    }
                    // Dividing by the weight sum keeps unity gain for a constant signal. A zero
                    // sum leaves the raw accumulation.
                    if (weightSum != 0.0d) {
                        left /= weightSum;
                        right /= weightSum;
                    }
                    // Clamp to the signed 16-bit range before writing little-endian bytes.
                    int leftSample = (int) Math.round(left);
                    if (leftSample > 32767) {
                        leftSample = 32767;
                    } else if (leftSample < -32768) {
                        leftSample = -32768;
                    }
                    int rightRounded = (int) Math.round(right);
                    short rightSample = rightRounded > 32767 ? (short) 32767 : rightRounded < -32768 ? (short) -32768 : (short) rightRounded;
                    int next = outputIndex + 1;
                    output[outputIndex] = (byte) (leftSample & 255);
                    output[next] = (byte) ((leftSample >> 8) & 255);
                    output[outputIndex + 2] = (byte) (rightSample & 255);
                    output[outputIndex + 3] = (byte) ((rightSample >> 8) & 255);
                    outputIndex += 4;
                    // step is the number of input frames consumed per output frame.
                    resampler.position += step;
                }
                resampler.compact();
                return output;
            }
        }
    }

    public WorkToken getCachedEntry(WorkId id) {
        id.getClass();
        WorkToken token;
        synchronized (this.extra) {
            token = ((TokenRegistry) this.payload).tokenFor(id);
        }
        return token;
    }

    /**
     * With no connector, the Play Store service cannot be reached and the task fails at once with
     * code -1. Otherwise the request runs on the connector's handler and completes the returned
     * task.
     */
    public Task requestInAppReview() {
        ReviewService reviewService = (ReviewService) this.payload;
        String clientName = reviewService.clientName;
        PlayLogger logger = ReviewService.LOGGER;
        logger.info("requestInAppReview (%s)", clientName);
        ServiceConnector connector = reviewService.connector;
        if (connector == null) {
            Object[] args = new Object[0];
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore", PlayLogger.format(logger.tag, "Play Store app is either not installed or not the official version", args));
            }
            HashMap messages = ReviewErrorCodes.messages;
            Integer code = -1;
            String format = String.format(Locale.getDefault(), "Review Error(%d): %s", code,
                    !messages.containsKey(code) ? ""
                    : (String) messages.get(code)
                    + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                    + (String) ReviewErrorCodes.codeNames.get(code) + ")");
            Status status = new Status(-1, format);
            return Tasks.forException(new ReviewException(status));
        }
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        ReviewRequestTask requestTask = new ReviewRequestTask(reviewService, taskCompletionSource, taskCompletionSource);
        connector.getHandler().post(new ServiceTask(connector, taskCompletionSource, taskCompletionSource, requestTask));
        return taskCompletionSource.getTask();
    }

    /**
     * Each call builds a new TransportEngine. payload supplies the scheduler and extra is passed
     * on as a provider.
     */
    @Override
    public Object get() {
        WallClock wallClock = new WallClock();
        UptimeClock uptimeClock = new UptimeClock();
        Object scheduler = ((InstanceProvider) this.payload).get();
        InstanceProvider initializerProvider = (InstanceProvider) this.extra;
        UploadScheduler uploadScheduler = (UploadScheduler) scheduler;
        TransportDefaults defaults = TransportDefaults.INSTANCE;
        return new TransportEngine(wallClock, uptimeClock, defaults, uploadScheduler, initializerProvider);
    }

    public void scheduleTask(WorkToken token, WorkExtras extras) {
        // A null token throws here on the caller's thread, before anything is queued.
        token.getClass();
        ((SerialExecutor) ((z2_2) (WorkTaskExecutor) this.extra).n).execute(new TaskRunnable(this, token, extras, 7));
    }

    public void scheduleDelayed(WorkToken token, int code) {
        token.getClass();
        ((SerialExecutor) ((z2_2) (WorkTaskExecutor) this.extra).n).execute(new StopWorkTask((WorkProcessor) this.payload, token, false, code));
    }

    /**
     * Removes the entry rather than reading it, so a second call for the same id gets whatever
     * remove yields for a missing key.
     */
    public WorkToken getCachedEntryOrNull(WorkId id) {
        WorkToken token;
        synchronized (this.extra) {
            token = ((TokenRegistry) this.payload).remove(id);
        }
        return token;
    }

    /**
     * false deletes every cached report file and the report directories' contents, then completes
     * unsentReportsAction. true opens the data collection gate and sends after the payload task
     * succeeds.
     */
    @Override
    public Task then(Object result) {
        CrashController controller = (CrashController) this.extra;
        if (!((Boolean) result).booleanValue()) {
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null);
            }
            for (File file : (List<File>) SettingsFileDir.toList(((File) controller.fileStore.filesDir).listFiles(CrashController.REPORT_FILE_FILTER))) {
                file.delete();
            }
            SettingsFileDir fileStore = ((ReportStore) controller.reportingCoordinator.store).fileStore;
            ReportStore.deleteFiles(SettingsFileDir.toList(((File) fileStore.reportsDir).listFiles()));
            ReportStore.deleteFiles(SettingsFileDir.toList(((File) fileStore.priorityReportsDir).listFiles()));
            ReportStore.deleteFiles(SettingsFileDir.toList(((File) fileStore.nativeReportsDir).listFiles()));
            controller.unsentReportsAction.trySetResult(null);
            return Tasks.forResult(null);
        }
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null);
        }
        boolean sendReports = ((Boolean) result).booleanValue();
        DataCollectionGate gate = controller.dataCollectionGate;
        if (sendReports) {
            gate.collectionEnabledTask.trySetResult(null);
            return ((Task) this.payload).onSuccessTask(controller.workers.executor, new ReportSendContinuation(this));
        }
        Checks.fail("An invalid data collection token was used.");
        return null;
    }

    /**
     * Variant 9 prints the file or document URI. Variant 10 prints the nine strengths when payload
     * holds a GoalVariable.
     */
    @Override
    public String toString() {
        switch (this.variant) {
            case 9:
                ParamHolder paramHolder = (ParamHolder) this.extra;
                return (paramHolder == null ? Uri.fromFile((File) this.payload) : paramHolder.uri).toString();
            case 10:
                String text = "[ ";
                if (((GoalVariable) this.payload) != null) {
                    for (int i = 0; i < 9; i++) {
                        text = BuilderUtils.builderOf(text).append(((GoalVariable) this.payload).strengths[i]).append(" ").toString();
                    }
                }
                return BuilderUtils.builderOfConcat(text, "] ").append((GoalVariable) this.payload).toString();
            default:
                return super.toString();
        }
    }
}
