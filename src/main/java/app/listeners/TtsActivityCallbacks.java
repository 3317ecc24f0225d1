/*
 * Receives two results for the text-to-speech activity: a picked background-music document Uri,
 * and a permission outcome. A granted storage permission starts the music preview that was waiting
 * on it, and a denial cancels it and shows the permission message, both through TtsActionRunnable
 * on the UI thread.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalledex.ringtone.R;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

import app.permission.PermissionType;
import app.permission.PermissionListener;
import androidx.activity.result.ActivityResultCallback;

public final class TtsActivityCallbacks implements PermissionListener, ActivityResultCallback<Uri> {

    public final TextToSpeechActivity activity;

    public TtsActivityCallbacks(TextToSpeechActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Uri result) {
        // A null Uri leaves the current selection and label unchanged.
        Uri uri = result;
        if (uri != null) {
            TextToSpeechActivity self = activity;
            self.bgmUri = uri;
            // Keep read access to the picked document.
            try {
                // A persistable read grant keeps access to the document after the app restarts; if
                // it fails, the Uri is still kept for this session.
                self.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Log.w("TextToSpeechActivity", "Failed to persist URI permission", e);
            }
            // The label shows the Uri's last path segment, and stays hidden when there is none.
            String displayName = uri.getLastPathSegment();
            if (displayName != null) {
                TextView tv = self.findViewById(R.id.tv_bgm_name);
                tv.setVisibility(View.VISIBLE);
                tv.setText(displayName);
            }
            return;
        }
        int mode = TextToSpeechActivity.MODE_NONE;
    }

    @Override
    public void onRequestHandled(PermissionType type, boolean granted) {
        TextToSpeechActivity self = activity;
        int mode = TextToSpeechActivity.MODE_NONE;
        if (type == PermissionType.STORAGE) {
            if (!granted) {
                // savePending is cleared on both paths; clearing it before posting means a repeated
                // grant does not start a second preview.
                self.savePending = false;
                self.runOnUiThread(new TtsActionRunnable(self, 1));
                return;
            }
            if (self.savePending) {
                self.savePending = false;
                self.runOnUiThread(new TtsActionRunnable(self, 0));
            }
        }
    }
}
