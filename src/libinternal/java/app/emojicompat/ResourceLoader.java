/*
 * Declares load, which takes an EffectProcessor such as LoaderCallbackAdapter or ShutdownCallback.
 */
package app.emojicompat;

import app.dispatch.EffectProcessor;

public interface ResourceLoader {
    void load(EffectProcessor effectProcessor);
}
