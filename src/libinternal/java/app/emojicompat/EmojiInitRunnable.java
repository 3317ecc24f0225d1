/*
 * Loads emoji data through the shared EmojiManager if one exists, inside a named trace section
 * that ends even when loading throws.
 */
package app.emojicompat;

import android.os.Trace;

public final class EmojiInitRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
            if (EmojiManager.instance != null) {
                EmojiManager.get().load();
            }
        } finally {
            Trace.endSection();
        }
    }
}
