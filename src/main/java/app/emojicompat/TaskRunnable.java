/*
 * Packs one of several deferred jobs into a Runnable: kind picks the job, and the three untyped
 * args carry its inputs, which run casts back. Kind 1 shows an error on the edit activity, kind 2
 * publishes a finished download to the player view model, and kind 3 starts a cloud storage
 * download into a new unique file. Kind 4 writes title, artist and album tags into a recording,
 * then finishes it. Kind 5 mixes a voice track with optional background music. Any other kind does
 * nothing.
 */
package app.emojicompat;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import audio.FormatPrefs;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import com.zalledex.ringtone.myrecorder.SoundRecorder;

import coroutine.MixOutput;

import app.dispatch.EffectProcessor;

import app.listeners.AudioMixer;
import app.listeners.MixOptions;
import app.listeners.StreamingAudioDecoder;
import app.listeners.TtsSaveCallback;

import app.ringtone.player.DelayedErrorTask;
import app.ringtone.player.DownloadFailureListener;
import app.ringtone.player.MusicPlayerViewModel;
import app.ringtone.player.OperationState;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * Kind comes last, after the args. Callers must place each object where its case casts it, or
     * run throws ClassCastException.
     */
    public TaskRunnable(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.arg1 = obj;
        this.arg2 = obj2;
        this.arg3 = obj3;
    }

    @Override
    public final void run() {
        // There is no default branch, so kind 0 or any unlisted value returns without doing
        // anything.
        switch (this.kind) {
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
                    OperationState state = (OperationState) this.arg3;
                    OperationState complete = OperationState.DOWNLOAD_COMPLETE;
                    MutableLiveData status = viewModel.operationStatus;
                    // The file is published for every state, but only DOWNLOADING adds a message
                    // made of the completion text, a newline and the absolute path. Both paths end
                    // at DOWNLOAD_COMPLETE.
                    viewModel.fileEvents.setValue(file);
                    if (state == OperationState.DOWNLOADING) {
                        MutableLiveData message = viewModel.messageEvents;
                        Context context = viewModel.getApplication();
                        message.setValue(context.getString(R.string.text_download_complete) + "\n" + file.getAbsolutePath());
                        status.setValue(complete);
                    } else {
                        status.setValue(complete);
                    }
                    return;
                }
            case 3:
                {
                    MusicPlayerViewModel viewModel = (MusicPlayerViewModel) this.arg1;
                    String path = (String) this.arg2;
                    OperationState state = (OperationState) this.arg3;
                    Handler handler = viewModel.mainHandler;
                    try {
                        StorageReference reference = viewModel.storage.child(path);
                        // The last dot splits name and extension. For "songs/rock/a.mp3" the dot
                        // is at 12, so the name is "songs/rock/a" and the extension is ".mp3".
                        // With no dot, or a dot only at index 0, the whole path is the name and
                        // ".mp3" is used.
                        int lastIndexOf = path.lastIndexOf(".");
                        String name;
                        if (lastIndexOf > 0) {
                            name = path.substring(0, lastIndexOf);
                        } else {
                            name = path;
                        }
                        // 47 is '/': keep only the last path segment as the file name
                        File file = MusicPlayerViewModel.createUniqueFile(name.substring(name.lastIndexOf(47) + 1),
                                lastIndexOf > 0 ? path.substring(lastIndexOf) : ".mp3");
                        // With no file to write into, a DelayedErrorTask with 5 is posted to the
                        // main handler and nothing is downloaded.
                        if (file == null) {
                            handler.post(new DelayedErrorTask(viewModel, 5));
                        } else {
                            Uri uri = Uri.fromFile(file);
                            // getFile starts an asynchronous download into the local file. Success
                            // goes to SongDownloadListener with the file and original state, and
                            // failure goes to DownloadFailureListener.
                            FileDownloadTask task = reference.getFile(uri);
                            SongDownloadListener successListener = new SongDownloadListener(viewModel, file, state, 1);
                            task.addOnSuccessListener(successListener);
                            DownloadFailureListener failureListener = new DownloadFailureListener(viewModel, 1);
                            task.addOnFailureListener(failureListener);
                        }
                    } catch (Exception e) {
                        Log.e("MusicPlayerViewModel", "Error during operation setup or execution", e);
                        handler.post(new DelayedErrorTask(viewModel, 6));
                    }
                    return;
                }
            case 4:
                {
                    SoundRecorder recorder = (SoundRecorder) this.arg1;
                    File file = (File) this.arg2;
                    Uri uri = (Uri) this.arg3;
                    Context applicationContext = recorder.getApplicationContext();
                    // The format flag matters only when the file has no tag yet and decides
                    // between an ID3v2.4 and an MP4 tag.
                    boolean mp4 = FormatPrefs.isMp4(recorder);
                    String title = recorder.recordingInfo.title;
                    // With no recorded title, the current time is used, formatted as yyyy-MM-dd
                    // HH:mm:ss in the default time zone.
                    if (title == null) {
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long currentTimeMillis = System.currentTimeMillis();
                        title = format.format(new Timestamp(currentTimeMillis));
                    }
                    try {
                        Resources resources = applicationContext.getResources();
                        AudioFile audioFile = AudioFileIO.read(file);
                        Tag tag = audioFile.getTag();
                        // A new tag gets fields added; an existing tag has its title, artist and
                        // album values replaced.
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
                        // commit writes the changed tag back into the file on disk.
                        audioFile.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    EffectProcessor.finishRecording(recorder, file, uri);
                    return;
                }
            case 5:
                {
                    AudioMixer mixer = (AudioMixer) this.arg1;
                    MixOptions params = (MixOptions) this.arg2;
                    TtsSaveCallback callback = (TtsSaveCallback) this.arg3;
                    StreamingAudioDecoder primary = null;
                    StreamingAudioDecoder secondary = null;
                    MixOutput output = null;
                    try {
                        // Checking the interrupt flag before opening anything lets a cancelled job
                        // skip all work and go to the cancellation branch.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Mix cancelled");
                        }
                        primary = new StreamingAudioDecoder();
                        File primaryFile = params.sourceFile;
                        File outputFile = params.outputFile;
                        File secondaryFile = params.bgmFile;
                        primary.open(primaryFile);
                        // Background music is opened only when keepOriginal is true, bgmVolume is
                        // above zero and the file exists. With bgmVolume 0.0, for example,
                        // secondary stays null and mix gets null.
                        if (params.keepOriginal && params.bgmVolume > 0.0F && secondaryFile != null && secondaryFile.exists()) {
                            secondary = new StreamingAudioDecoder();
                            secondary.open(secondaryFile);
                        }
                        output = new MixOutput();
                        output.active = false;
                        output.open(outputFile);
                        mixer.mix(primary, secondary, output, params.voiceVolume, params.bgmVolume, params.ducking, callback);
                        // The output is finished before onMixed, so the callback receives a
                        // completed file.
                        output.finish();
                        callback.onMixed(outputFile);
                    } catch (InterruptedException e) {
                        Log.i("AudioMixer", "Mixing cancelled", e);
                        // The interrupt flag is set again so that code running later on this
                        // thread can still see the cancellation.
                        Thread.currentThread().interrupt();
                        callback.onMixFailed(e);
                    } catch (Exception e) {
                        Log.e("AudioMixer", "Mixing error", e);
                        callback.onMixFailed(e);
                    } finally {
                        // Each resource is null-checked because a failure can happen before it was
                        // created, and all three are released on success, failure and
                        // cancellation.
                        if (primary != null) {
                            primary.release();
                        }
                        if (secondary != null) {
                            secondary.release();
                        }
                        if (output != null) {
                            output.release();
                        }
                    }
                    return;
                }
        }
    }
}
