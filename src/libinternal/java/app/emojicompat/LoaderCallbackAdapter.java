/*
 * Turns a loader's outcome into EmojiManager state. On success it stores the loaded resources,
 * builds the checker from them and the manager's span factory and glyph checker, marks the manager
 * loaded and posts the queued init callbacks to the manager's handler. On error it hands the
 * throwable to the manager.
 */
package app.emojicompat;

import android.os.Build;

import androidx.recyclerview.widget.z2_2;

import app.dispatch.EffectProcessor;

import model.LegacyDefaults;

import util.ToStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;

public final class LoaderCallbackAdapter extends EffectProcessor {
    public final EmojiCompatState state;

    public LoaderCallbackAdapter(EmojiCompatState emojiCompatState) {
        this.state = emojiCompatState;
    }

    @Override
    public final void onLoaded(z2_2 resources) {
        EmojiCompatState emojiCompatState = this.state;
        emojiCompatState.mutex = resources;
        EmojiManager owner = (EmojiManager) emojiCompatState.owner;
        // Devices on SDK 34 or newer get Api34Defaults, and older ones get LegacyDefaults.
        emojiCompatState.checker = new ToStringBuilder((z2_2) emojiCompatState.mutex, owner.spanFactory, owner.glyphChecker, Build.VERSION.SDK_INT >= 34 ? Api34Defaults.create() : LegacyDefaults.create());
        EmojiManager manager = (EmojiManager) emojiCompatState.owner;
        List arrayList = new ArrayList();
        ((ReadWriteLock) manager.lock).writeLock().lock();
        try {
            manager.loadState = 1;
            arrayList.addAll(manager.callbacks);
            manager.callbacks.clear();
        } finally {
            ((ReadWriteLock) manager.lock).writeLock().unlock();
        }
        // Posting happens after the lock is released, and a loadState of 1 makes CallbackRunnable
        // call onInitialized on each copied callback.
        manager.handler.post(new CallbackRunnable(arrayList, manager.loadState, null));
    }

    @Override
    public final void onError(Throwable th) {
        ((EmojiManager) this.state.owner).onLoadFailed(th);
    }
}
