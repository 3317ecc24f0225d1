/*
 * Shared holder for emoji load state. Built from an EmojiManager, checker and mutex stay null
 * until a loader fills them. Built from an EventSource, it starts with defaults and subscribes a
 * StateListener bound to itself.
 */
package app.emojicompat;

import events.EventSource;
import holders.InitialState;
import transform.SettingsTransformV3;
import transform.StateListener;

import java.util.ArrayList;

public final class EmojiCompatState {
    /**
     * Volatile, so a value written by the thread that delivers the load result is seen by threads
     * that read it afterwards.
     */
    public volatile Object checker;
    public volatile Object mutex;
    public final Object owner;

    public EmojiCompatState(EmojiManager manager) {
        this.owner = manager;
    }

    public EmojiCompatState(EventSource source) {
        this.mutex = new InitialState();
        this.owner = new ArrayList();
        this.checker = new SettingsTransformV3();
        source.subscribe(new StateListener(this));
    }
}
