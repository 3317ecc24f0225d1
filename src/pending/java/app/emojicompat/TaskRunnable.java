package app.emojicompat;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.d0_2;
import androidx.recyclerview.widget.z2_2;
import androidx.work.impl.WorkDatabase;

import audio.FormatPrefs;

import builders.WorkerBuilder;

import com.google.android.gms.common.internal.Preconditions;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;
import com.zalledex.ringtone.jaudiotagger.audio.AudioFile;
import com.zalledex.ringtone.jaudiotagger.audio.AudioFileIO;
import com.zalledex.ringtone.jaudiotagger.tag.FieldKey;
import com.zalledex.ringtone.jaudiotagger.tag.Tag;
import com.zalledex.ringtone.jaudiotagger.tag.id3.ID3v24Tag;
import com.zalledex.ringtone.jaudiotagger.tag.mp4.Mp4Tag;
import com.zalledex.ringtone.myrecorder.SoundRecorder;

import concurrent.FutureHolder;

import core.Logger;
import core.WorkConfiguration;

import coroutine.MixOutput;
import app.coroutine.SchemaCallback;

import app.dispatch.AdHelper;
import app.dispatch.EffectProcessor;

import futures.FutureUtils;

import jobs.JobFactory;
import jobs.TaskDispatcher;
import jobs.TaskJob;

import listeners.AudioMixer;
import listeners.MixParams;
import app.listeners.MultiHolder;
import listeners.TrackReader;

import model.WorkId;
import model.WorkSpecRecord;

import player.DownloadState;
import player.MusicPlayerViewModel;
import player.PlayerListener;
import player.PlayerRunnable;

import query.SpecQuery;

import tasks.WorkExecutor;

import util.ToStringBuilder;

import worker.ExecutionListener;
import worker.WorkProcessor;
import worker.WorkRunner;
import worker.WorkToken;
import worker.WorkerTask;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One runnable type serves several unrelated tasks. kind picks the branch in run() and decides how
 * arg1..arg3 are cast, so arguments that don't fit the kind fail with ClassCastException.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public TaskRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.arg1 = obj;
        this.arg2 = obj2;
        this.arg3 = obj3;
    }

    /**
     * Runs when a worker's future completes. It removes the runner and tells every listener
     * whether the work should be rescheduled.
     */
    private final void onWorkExecuted() {
        WorkProcessor processor = (WorkProcessor) this.arg1;
        FutureHolder holder = (FutureHolder) this.arg2;
        WorkRunner runner = (WorkRunner) this.arg3;
        // Defaults to true, so an interrupted or failed future is reported as needing a
        // reschedule.
        boolean z = true;
        try {
            z = (Boolean) holder.future.get();
        } catch (InterruptedException | ExecutionException unused) {
        }
        synchronized (processor.lock) {
            WorkId id = AdHelper.workIdOf(runner.workSpec);
            String workSpecId = id.workSpecId;
            // The entry is removed only if it is still this runner, because another runner may now
            // be registered under the same id.
            if (processor.getRunningWorker(workSpecId) == runner) {
                processor.removeRunningWorker(workSpecId);
            }
            Logger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + z);
            ArrayList listeners = processor.listeners;
            int size = listeners.size();
            // Listeners are called while processor.lock is held.
            for (int i = 0; i < size; i++) {
                ((ExecutionListener) listeners.get(i)).onExecuted(id, z);
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                initEmojiFont();
                return;
            case 1:
                {
                    RingdroidEditActivity activity = (RingdroidEditActivity) this.arg1;
                    Exception exception = (Exception) this.arg2;
                    CharSequence message = (CharSequence) this.arg3;
                    activity.showError(exception, message);
                    return;
                }
            case 2:
                {
                    MusicPlayerViewModel viewModel = (MusicPlayerViewModel) this.arg1;
                    File file = (File) this.arg2;
                    DownloadState state = (DownloadState) this.arg3;
                    DownloadState complete = DownloadState.DOWNLOAD_COMPLETE;
                    d0_2 status = viewModel.downloadState;
                    viewModel.downloadedFile.f(file);
                    // Only a download that was in progress gets the message with the saved path.
                    // In both cases the state ends as DOWNLOAD_COMPLETE.
                    if (state == DownloadState.DOWNLOADING) {
                        d0_2 message = viewModel.statusMessage;
                        Context context = viewModel.context;
                        message.f(context.getString(R.string.text_download_complete) + "\n" + file.getAbsolutePath());
                        status.f(complete);
                    } else {
                        status.f(complete);
                    }
                    return;
                }
            case 3:
                {
                    MusicPlayerViewModel viewModel = (MusicPlayerViewModel) this.arg1;
                    String path = (String) this.arg2;
                    DownloadState state = (DownloadState) this.arg3;
                    Handler handler = viewModel.handler;
                    try {
                        com.google.firebase.storage.e_2 reference = viewModel.storage.a(path);
                        // The extension is split at the last dot. For "tones/bell.ogg" the file
                        // name is "bell" with ".ogg". For "tones/bell", or a name whose only dot
                        // is at index 0, the extension falls back to ".mp3".
                        int lastIndexOf = path.lastIndexOf(".");
                        String name;
                        if (lastIndexOf > 0) {
                            name = path.substring(0, lastIndexOf);
                        } else {
                            name = path;
                        }
                        // 47 is '/': keep only the last path segment as the file name
                        File file = MusicPlayerViewModel.createOutputFile(name.substring(name.lastIndexOf(47) + 1),
                                lastIndexOf > 0 ? path.substring(lastIndexOf) : ".mp3");
                        // A null file means no output file could be made, so no download starts
                        // and the failure goes through the handler.
                        if (file == null) {
                            handler.post(new PlayerRunnable(viewModel, 5));
                        } else {
                            Uri uri = Uri.fromFile(file);
                            com.google.firebase.storage.b_2 task = new com.google.firebase.storage.b_2(reference, uri);
                            if (task.g(2)) {
                                androidx.dynamicanimation.animation.b_2 starter = new androidx.dynamicanimation.animation.b_2(task,
                                        5);
                                android.support.v4.media.session.a_2.c.execute(starter);
                            }
                            com.google.firebase.storage.k successListener = new com.google.firebase.storage.k(viewModel, file, state, 1);
                            Preconditions.checkNotNull(successListener);
                            task.b.a(null, null, successListener);
                            PlayerListener failureListener = new PlayerListener(viewModel, 1);
                            Preconditions.checkNotNull(failureListener);
                            task.c.a(null, null, failureListener);
                        }
                    } catch (Exception e) {
                        // Any setup failure, including a bad path, is logged and reported on the
                        // handler instead of being thrown.
                        Log.e("MusicPlayerViewModel", "Error during operation setup or execution", e);
                        handler.post(new PlayerRunnable(viewModel, 6));
                    }
                    return;
                }
            case 4:
                {
                    SoundRecorder recorder = (SoundRecorder) this.arg1;
                    File file = (File) this.arg2;
                    Uri uri = (Uri) this.arg3;
                    Context applicationContext = recorder.getApplicationContext();
                    boolean mp4 = FormatPrefs.isMp4(recorder);
                    String title = recorder.recordingInfo.title;
                    // With no title set, the current time is used, formatted to the second in the
                    // default time zone.
                    if (title == null) {
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long currentTimeMillis = System.currentTimeMillis();
                        title = format.format(new Timestamp(currentTimeMillis));
                    }
                    try {
                        Resources resources = applicationContext.getResources();
                        AudioFile audioFile = AudioFileIO.read(file);
                        Tag tag = audioFile.getTag();
                        // A file with no tag gets a new one matching its format: an MP4 tag for
                        // MP4 recordings, ID3v2.4 otherwise.
                        if (tag == null) {
                            Tag newTag;
                            if (!mp4) {
                                newTag = new ID3v24Tag();
                            } else {
                                newTag = new Mp4Tag();
                            }
                            newTag.addField(FieldKey.TITLE, title);
                            newTag.addField(FieldKey.ARTIST, resources.getString(R.string.artist_name));
                            newTag.addField(FieldKey.ALBUM, resources.getString(R.string.audio_db_album_name));
                            audioFile.setTag(newTag);
                        } else {
                            tag.setField(FieldKey.TITLE, title);
                            tag.setField(FieldKey.ARTIST, resources.getString(R.string.audio_db_artist_name));
                            tag.setField(FieldKey.ALBUM, resources.getString(R.string.audio_db_album_name));
                        }
                        audioFile.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This runs even if tagging threw an Exception, so the recording is still
                    // finished.
                    EffectProcessor.finishRecording(recorder, file, uri);
                    return;
                }
            case 5:
                {
                    AudioMixer mixer = (AudioMixer) this.arg1;
                    MixParams params = (MixParams) this.arg2;
                    androidx.appcompat.widget.z_2 callback = (androidx.appcompat.widget.z_2) this.arg3;
                    TrackReader primary = null;
                    TrackReader secondary = null;
                    MixOutput output = null;
                    try {
                        // Cancellation is checked before any file is opened, so a cancelled mix
                        // creates no output.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Mix cancelled");
                        }
                        primary = new TrackReader();
                        File primaryFile = params.primaryFile;
                        File outputFile = params.outputFile;
                        File secondaryFile = params.secondaryFile;
                        primary.open(primaryFile);
                        // The secondary track is opened only when mixing is enabled, its gain is
                        // positive and the file exists. Otherwise it is passed to mix as null.
                        if (params.mixEnabled && params.secondaryGain > 0.0F && secondaryFile != null && secondaryFile.exists()) {
                            secondary = new TrackReader();
                            secondary.open(secondaryFile);
                        }
                        output = new MixOutput();
                        output.active = false;
                        output.open(outputFile);
                        mixer.mix(primary, secondary, output, params.primaryGain, params.secondaryGain, params.offset, callback);
                        // finish runs before the success callback, so the output is complete when
                        // it is reported.
                        output.finish();
                        callback.k(outputFile);
                    } catch (InterruptedException e) {
                        Log.i("AudioMixer", "Mixing cancelled", e);
                        // Re-sets the interrupt flag so code further up this thread still sees the
                        // cancellation.
                        Thread.currentThread().interrupt();
                        callback.j(e);
                    } catch (Exception e) {
                        Log.e("AudioMixer", "Mixing error", e);
                        callback.j(e);
                    } finally {
                        // Each resource is released only if it was created, which covers failures
                        // at any step, including before creation.
                        if (primary != null) {
                            primary.close();
                        }
                        if (secondary != null) {
                            secondary.close();
                        }
                        if (output != null) {
                            output.release();
                        }
                    }
                    return;
                }
            case 6:
                onWorkExecuted();
                return;
            default:
                {
                    MultiHolder holder = (MultiHolder) this.arg1;
                    WorkToken token = (WorkToken) this.arg2;
                    ToStringBuilder extras = (ToStringBuilder) this.arg3;
                    WorkProcessor processor = (WorkProcessor) holder.payload;
                    WorkId id = token.id;
                    String workSpecId = id.workSpecId;
                    ArrayList list = new ArrayList<>();
                    // The spec is read through the database before processor.lock is taken.
                    WorkSpecRecord spec = (WorkSpecRecord) processor.database.n(new SpecQuery(processor, list, workSpecId, 1));
                    // No stored spec means the token is rejected.
                    if (spec == null) {
                        Logger.get().warning(WorkProcessor.TAG, "Didn't find WorkSpec for id " + id);
                        processor.rejectWork(id);
                    } else {
                        synchronized (processor.lock) {
                            // This id is already enqueued. A token of the same generation joins
                            // the existing set, and any other generation is rejected.
                            if (processor.isEnqueued(workSpecId)) {
                                Set tokens = (Set) processor.workTokens.get(workSpecId);
                                // The first token stands for the whole set. Sets are created below
                                // holding exactly one token.
                                if (((WorkToken) tokens.iterator().next()).id.generation == id.generation) {
                                    tokens.add(token);
                                    Logger.get().debug(WorkProcessor.TAG, "Work " + id + " is already enqueued for processing");
                                } else {
                                    processor.rejectWork(id);
                                }
                                return;
                            }
                            // A token whose generation differs from the stored spec is rejected.
                            if (spec.generation != id.generation) {
                                processor.rejectWork(id);
                                return;
                            }
                            Context context = processor.context;
                            WorkConfiguration configuration = processor.configuration;
                            z2_2 taskExecutor = processor.taskExecutor;
                            WorkDatabase database = processor.database;
                            WorkerBuilder workerBuilder = new WorkerBuilder(context, configuration, taskExecutor, processor, database, spec, list);
                            if (extras != null) {
                                workerBuilder.runtimeExtras = extras;
                            }
                            WorkRunner runner = new WorkRunner(workerBuilder);
                            TaskDispatcher dispatcher = (TaskDispatcher) runner.taskExecutor.o;
                            TaskJob job = JobFactory.newJob();
                            FutureHolder future = EffectProcessor.launchFuture(FutureUtils.combine(dispatcher, job), new WorkerTask(runner, null, 1));
                            TaskRunnable listener = new TaskRunnable(processor, future, runner, 6);
                            WorkExecutor executor = (WorkExecutor) processor.taskExecutor.q;
                            // When the worker's future finishes, kind 6 (onWorkExecuted) runs on
                            // the processor's executor.
                            future.future.addListener(listener, executor);
                            // Both maps are updated under the same lock hold as the checks above,
                            // so the checks and the maps stay in step.
                            processor.runningWorkers.put(workSpecId, runner);
                            HashSet set = new HashSet<>();
                            set.add(token);
                            processor.workTokens.put(workSpecId, set);
                        }
                        Logger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + ": processing " + id);
                    }
                    return;
                }
        }
    }

    /**
     * Looks up the font provider and starts loading on the given executor. Any failure goes to
     * delegate.onError and shuts the executor down. On success, ShutdownCallback shuts it down
     * once loading reports back.
     */
    private final void initEmojiFont() {
        EmojiCompatInitializer2 emojiCompatInitializer2 = (EmojiCompatInitializer2) this.arg1;
        EffectProcessor delegate = (EffectProcessor) this.arg2;
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.arg3;
        try {
            SchemaCallback provider = AdHelper.queryFontProvider(emojiCompatInitializer2.applicationContext);
            Throwable runtimeException;
            // A missing provider is thrown so it takes the same error path as every other failure.
            if (provider == null) {
                runtimeException = new RuntimeException("EmojiCompat font provider not available on this device.");
                throw runtimeException;
            }
            // The cast fails for any other loader type, and that failure also reaches onError.
            FontLoader fontLoader = (FontLoader) ((ResourceLoader) provider.delegate);
            // The executor is set under the loader's own lock, before load is called.
            synchronized (fontLoader.lock) {
                fontLoader.executor = threadPoolExecutor;
            }
            ((ResourceLoader) provider.delegate).load(new ShutdownCallback(delegate, threadPoolExecutor));
        } catch (Throwable th) {
            delegate.onError(th);
            threadPoolExecutor.shutdown();
        }
    }
}
