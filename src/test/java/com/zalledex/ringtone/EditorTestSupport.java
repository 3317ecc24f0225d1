package com.zalledex.ringtone;

import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.zalledex.ringtone.host.HostAudio;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test audio made by ffmpeg, and the editor started the way the main screen starts it. */
final class EditorTestSupport {
    private EditorTestSupport() {
    }

    /** A sine tone of the given length written by ffmpeg (the type follows the name's extension). */
    static File tone(String name, int seconds, int rate, int channels) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        File file = new File(app.getCacheDir(), name);
        Process p = new ProcessBuilder("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i", "sine=f=440:d=" + seconds,
                "-ar", String.valueOf(rate), "-ac", String.valueOf(channels), file.getPath()).start();
        p.waitFor(60, TimeUnit.SECONDS);
        return file;
    }

    /** The main screen's EDIT intent: the path as a URI and as the "file_path" extra. */
    static Intent editIntent(File file) {
        return new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.parse(file.getPath()), "audio/*")
                .putExtra("was_get_content_intent", false).putExtra("file_path", file.getPath());
    }

    static RingdroidEditActivity open(Intent intent) {
        Application app = ApplicationProvider.getApplicationContext();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        HostAudio.install(app);
        RingdroidEditActivity a = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        waitFor(() -> a.maxPosition > 0 && a.mediaPlayer != null && a.endText.getText().length() > 0);
        if (a.alertDialog != null) {
            a.alertDialog.dismiss();
        }
        return a;
    }

    /** Lets ms of the main looper's clock pass, drawing the screen every 20 ms as the display does. */
    static void frames(RingdroidEditActivity a, int ms) {
        android.view.View decor = a.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    /** Idles the main looper (10 ms of its clock a step) until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }
}
