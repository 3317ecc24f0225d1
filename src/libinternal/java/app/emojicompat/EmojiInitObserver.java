/*
 * Keeps the lifecycle passed at construction as a public final field; the initializer argument is
 * not stored.
 */
package app.emojicompat;

import androidx.emoji2.text.EmojiCompatInitializer;

public final class EmojiInitObserver implements androidx.lifecycle.u_2 {
    public final androidx.lifecycle.o_2 lifecycle;

    public EmojiInitObserver(EmojiCompatInitializer emojiCompatInitializer, androidx.lifecycle.o_2 lifecycle) {
        this.lifecycle = lifecycle;
    }
}
