/*
 * Background thread that decodes the editor's source file into activity.soundFile, choosing among
 * three SoundFile loaders by file extension and, for some extensions, by header bytes read from
 * the file. It records the chosen path in useAudioTrack and extension, logs the detected format to
 * analytics, and builds a WeightedSlotMap player when the AudioTrack path is used. Results go back
 * to the activity through its handler: a DispatchRunnable for an unreadable type, an
 * ErrorReportRunnable for an exception, and an EditorUiRunnable or finish() on completion. The
 * progress dialog is dismissed on every exit path.
 */
package app.ads;

import android.os.Bundle;

import soundfile.SoundFile;
import app.dispatch.DispatchRunnable;
import app.support.AdapterHolder;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;

import java.io.File;
import java.io.FileInputStream;

public final class SaveErrorHolder extends Thread {
    public final RingdroidEditActivity activity;
    /**
     * Passed to every SoundFile loader call.
     */
    public final AdapterHolder adapterHolder;

    public SaveErrorHolder(RingdroidEditActivity ringdroidEditActivity, AdapterHolder mdRequestErrorHandler) {
        this.activity = ringdroidEditActivity;
        this.adapterHolder = mdRequestErrorHandler;
    }

    @Override
    public final void run() {
        try {
            // The lower-cased name is split on dots, so "Song.MP3" gives [song, mp3]; a name with
            // no dot gives one part, which skips all sniffing and falls through to
            // SoundFile.load.
            String[] components = this.activity.sourceFile.getName().toLowerCase().split("\\.");
            // Reset before sniffing; the branches below set it to true, and only the aac header
            // check sets it back to false.
            this.activity.useAudioTrack = false;
            boolean isMpeg4 = false;
            // The file header decides the real container, whatever the extension says.
            if (components.length >= 2) {
                String extension = components[components.length - 1];
                if (extension.equals("mp3")) {
                    FileInputStream audio2 = new FileInputStream(this.activity.sourceFile);
                    byte[] ftypCheck = new byte[12];
                    // Bytes 4 to 7 are tested for one four-byte signature; a match sets isMpeg4
                    // even though the file is named mp3.
                    audio2.read(ftypCheck, 0, 12);
                    audio2.close();
                    if (ftypCheck[4] == 102 && ftypCheck[5] == 116 && ftypCheck[6] == 121 && ftypCheck[7] == 112) {
                        this.activity.extension = ".m4a";
                        // substring(8, 11) logs three characters from the header, one fewer than
                        // the four bytes compared below.
                        String family = new String(ftypCheck, "UTF-8").substring(8, 11);
                        Bundle params = new Bundle();
                        params.putString("mp3_check", family);
                        this.activity.analytics.logEvent("Corrupt", params);
                        // Four brand patterns at bytes 8 to 11 switch to the AudioTrack path; any
                        // other brand leaves useAudioTrack false, so loadM4a is used.
                        if (ftypCheck[8] == 100 && ftypCheck[9] == 97 && ftypCheck[10] == 115 && ftypCheck[11] == 104) {
                            this.activity.useAudioTrack = true;
                            this.activity.extension = ".m4a";
                            Bundle params2 = new Bundle();
                            params2.putString("Type", "mp3");
                            this.activity.analytics.logEvent("Dash", params2);
                        } else if (ftypCheck[8] == 105 && ftypCheck[9] == 115 && ftypCheck[10] == 111 && ftypCheck[11] == 53) {
                            this.activity.useAudioTrack = true;
                            this.activity.extension = ".m4a";
                            Bundle params3 = new Bundle();
                            params3.putString("Type", "mp3");
                            this.activity.analytics.logEvent("ISO5", params3);
                        } else if (ftypCheck[8] == 51 && ftypCheck[9] == 103 && ftypCheck[10] == 112 && ftypCheck[11] == 52) {
                            this.activity.useAudioTrack = true;
                            this.activity.extension = ".m4a";
                            Bundle params4 = new Bundle();
                            params4.putString("Type", "mp3");
                            this.activity.analytics.logEvent("GP4", params4);
                        } else if (ftypCheck[8] == 109 && ftypCheck[9] == 112 && ftypCheck[10] == 52 && ftypCheck[11] == 50) {
                            this.activity.useAudioTrack = true;
                            this.activity.extension = ".m4a";
                            Bundle params5 = new Bundle();
                            params5.putString("Type", "mp3");
                            this.activity.analytics.logEvent("GP4", params5);
                        }
                        isMpeg4 = true;
                    } else if ((ftypCheck[0] & 255) == 26 && (ftypCheck[1] & 255) == 69 && (ftypCheck[2] & 255) == 223 && (ftypCheck[3] & 255) == 163) {
                        this.activity.useAudioTrack = true;
                        this.activity.extension = ".m4a";
                        Bundle params6 = new Bundle();
                        params6.putString("Type", "mp3");
                        this.activity.analytics.logEvent("webm", params6);
                    } else if ((ftypCheck[0] & 255) == 79 && (ftypCheck[1] & 255) == 103 && (ftypCheck[2] & 255) == 103 && (ftypCheck[3] & 255) == 83) {
                        this.activity.useAudioTrack = true;
                        this.activity.extension = ".m4a";
                        Bundle params7 = new Bundle();
                        params7.putString("Type", "mp3");
                        this.activity.analytics.logEvent("ogg", params7);
                    }
                } else if (extension.equals("m4a")) {
                    FileInputStream audio3 = new FileInputStream(this.activity.sourceFile);
                    byte[] ftypCheck2 = new byte[24];
                    audio3.read(ftypCheck2, 0, 24);
                    audio3.close();
                    // The 24-byte header allows one five-byte pattern at bytes 19 to 23 and two
                    // four-byte patterns at bytes 8 to 11; m4a files that match none keep isMpeg4
                    // false and go to SoundFile.load.
                    if ((ftypCheck2[8] == 100 && ftypCheck2[9] == 97 && ftypCheck2[10] == 115 && ftypCheck2[11] == 104) || ((ftypCheck2[19] == 54 && ftypCheck2[20] == 109 && ftypCheck2[21] == 112 && ftypCheck2[22] == 52 && ftypCheck2[23] == 49) || (ftypCheck2[8] == 51 && ftypCheck2[9] == 103 && ftypCheck2[10] == 112 && ftypCheck2[11] == 52))) {
                        this.activity.useAudioTrack = true;
                        this.activity.extension = ".m4a";
                        Bundle params8 = new Bundle();
                        params8.putString("Type", "dash");
                        this.activity.analytics.logEvent("Dash", params8);
                    }
                } else if (extension.equals("aac") || extension.equals("ogg") || extension.equals("flac") || extension.equals("opus") || extension.equals("mid") || extension.equals("midi")) {
                    this.activity.useAudioTrack = true;
                    this.activity.extension = ".m4a";
                    Bundle params9 = new Bundle();
                    if (extension.equals("aac")) {
                        FileInputStream audio4 = new FileInputStream(this.activity.sourceFile);
                        byte[] ftypCheck3 = new byte[8];
                        audio4.read(ftypCheck3, 0, 8);
                        audio4.close();
                        // An aac file whose byte 0 is zero and whose bytes 4 to 7 match the mp3
                        // branch's signature is moved back off the AudioTrack path and loaded with
                        // loadM4a.
                        if (ftypCheck3[0] == 0 && ftypCheck3[4] == 102 && ftypCheck3[5] == 116 && ftypCheck3[6] == 121 && ftypCheck3[7] == 112) {
                            this.activity.useAudioTrack = false;
                            params9.putString("Type", "aac->m4a");
                            isMpeg4 = true;
                        } else {
                            params9.putString("Type", "aac");
                        }
                    } else if (extension.equals("ogg")) {
                        params9.putString("Type", "ogg");
                    } else if (extension.equals("flac")) {
                        params9.putString("Type", "flac");
                    }
                    this.activity.analytics.logEvent("Dash", params9);
                }
            }
            // useAudioTrack takes priority over isMpeg4, so an mp3 that set both goes to
            // loadWithTrack.
            if (this.activity.useAudioTrack) {
                this.activity.soundFile = SoundFile.loadWithTrack(this.activity.sourceFile.getAbsolutePath(), this.adapterHolder);
            } else {
                File file = this.activity.sourceFile;
                if (isMpeg4) {
                    this.activity.soundFile = SoundFile.loadM4a(file.getAbsolutePath(), this.adapterHolder);
                } else {
                    this.activity.soundFile = SoundFile.load(file.getAbsolutePath(), this.adapterHolder);
                }
            }
            // A null soundFile is reported as a read error naming the last extension, or saying
            // there is none; kind 8 shows it on the handler's thread.
            if (this.activity.soundFile == null) {
                this.activity.progressDialog.dismiss();
                String[] nameParts = this.activity.sourceFile.getName().toLowerCase().split("\\.");
                String readError;
                if (nameParts.length < 2) {
                    readError = this.activity.getResources().getString(R.string.no_extension_error);
                } else {
                    readError = this.activity.getResources().getString(R.string.bad_extension_error) + " " + nameParts[nameParts.length - 1];
                }
                this.activity.handler.post(new DispatchRunnable(this, readError, 8, false));
                return;
            }
            if (this.activity.useAudioTrack) {
                // The player is created only after soundFile is known to be non-null.
                this.activity.audioTrackPlayer = new WeightedSlotMap(this.activity.soundFile);
            }
        } catch (Exception e) {
            // busy is cleared here so a failed load does not leave SoundFile marked busy.
            SoundFile.busy = false;
            this.activity.progressDialog.dismiss();
            e.printStackTrace();
            this.activity.handler.post(new ErrorReportRunnable(this, e, 0));
            return;
        }
        this.activity.progressDialog.dismiss();
        // A cleared SoundFile.busy after loading is treated as failure: isLoading drops to
        // false, the out-of-memory toast (kind 0) is posted, and the branch below finishes the
        // activity.
        if (!SoundFile.busy) {
            this.activity.isLoading = false;
            this.activity.handler.post(new EditorUiRunnable(this, 0));
        }
        // While isLoading is still true, kind 1 sets up the waveform on the UI thread, and a
        // failure to post is reported with ErrorReportRunnable kind 1.
        if (this.activity.isLoading) {
            try {
                this.activity.handler.post(new EditorUiRunnable(this, 1));
            } catch (Exception e2) {
                e2.printStackTrace();
                this.activity.handler.post(new ErrorReportRunnable(this, e2, 1));
            }
        } else {
            this.activity.finish();
        }
    }
}
