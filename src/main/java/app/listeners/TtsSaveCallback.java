/*
 * Finishes one text-to-speech save after the mix. onMixed publishes the mixed MP3 as a ringtone
 * under the entered name, removes the temporary files, puts the text at the top of the history and
 * tells the screen; onMixFailed removes the temporary files and reports the failure. Both run on
 * the mixing thread and post their screen updates to the UI thread.
 */
package app.listeners;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.coroutine.DispatchRunnable;
import app.ringtone.AppConstants;

public final class TtsSaveCallback {
    public final TextToSpeechActivity activity;
    public final String name;
    public final String text;
    public final File ttsFile;
    public final File effectFile;
    public final File bgmFile;

    public TtsSaveCallback(TextToSpeechActivity activity, String name, String text, File ttsFile, File effectFile, File bgmFile) {
        this.activity = activity;
        this.name = name;
        this.text = text;
        this.ttsFile = ttsFile;
        this.effectFile = effectFile;
        this.bgmFile = bgmFile;
    }

    /** Called with the finished MP3. */
    public final void onMixed(File output) {
        Uri saved;
        try {
            saved = publish(output);
        } catch (Exception e) {
            Log.e("TextToSpeechActivity", "Failed to save ringtone", e);
            onMixFailed(e);
            return;
        }
        deleteTemps();
        output.delete();
        SharedPreferences prefs = activity.getSharedPreferences("tts_prefs", TextToSpeechActivity.MODE_PRIVATE);
        // The newest text goes first; parseHistory drops duplicates and keeps three.
        ArrayList<String> history = TextToSpeechActivity.parseHistory(prefs);
        history.remove(text);
        history.add(0, text);
        JSONArray array = new JSONArray();
        for (int i = 0; i < history.size() && i < 3; i++) {
            array.put(history.get(i));
        }
        prefs.edit().putString("text_history_list", array.toString()).apply();
        Log.d("TextToSpeechActivity", "Ringtone saved: " + saved);
        activity.runOnUiThread(() -> {
            activity.setLoading(false);
            activity.setSaving(false);
            activity.historyChips.removeAllViews();
            for (String historyText : TextToSpeechActivity.parseHistory(prefs)) {
                activity.addHistoryChip(historyText);
            }
            Toast.makeText(activity, activity.getString(R.string.save_success_message), Toast.LENGTH_SHORT).show();
        });
    }

    /** Called when the mix failed or was cancelled. */
    public final void onMixFailed(Exception e) {
        deleteTemps();
        activity.runOnUiThread(() -> activity.setSaving(false));
        activity.runOnUiThread(new DispatchRunnable(28, this, e));
    }

    private void deleteTemps() {
        for (File file : new File[]{ttsFile, effectFile, bgmFile}) {
            if (file != null && file.exists() && !file.delete()) {
                Log.w("TextToSpeechActivity", "Failed to delete temp file: " + file);
            }
        }
    }

    /**
     * From API 29 the MP3 goes into the shared Ringtones collection through MediaStore; below it
     * it is copied into the ringtone folder and registered with its path.
     */
    private Uri publish(File mp3) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".mp3");
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("MediaStore insert failed");
            }
            try (InputStream in = new FileInputStream(mp3); OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("Cannot open " + uri);
                }
                copy(in, out);
            } catch (IOException e) {
                resolver.delete(uri, null, null);
                throw e;
            }
            return uri;
        }
        String folder = AppConstants.currentRingtonePath;
        // A folder chosen through the document picker is a content URI; then the public
        // Ringtones folder is used.
        if (folder == null || folder.startsWith("content:")) {
            folder = AppConstants.ringtonesPath;
        }
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File target = new File(dir, name + ".mp3");
        for (int n = 1; target.exists(); n++) {
            target = new File(dir, name + " (" + n + ").mp3");
        }
        try (InputStream in = new FileInputStream(mp3); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
        values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, target.length());
        Uri uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
        return uri != null ? uri : Uri.fromFile(target);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
