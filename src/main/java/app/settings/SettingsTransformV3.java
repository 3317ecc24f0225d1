/*
 * Holds one shared INSTANCE that lazily creates the process-wide RateManager; a plain instance also
 * serves as a lock object (RateManager.lock).
 */
package app.settings;

import android.content.Context;

import app.ringtone.RateManager;

import java.util.Objects;

public class SettingsTransformV3 {

    public static final SettingsTransformV3 INSTANCE = new SettingsTransformV3();
    public static SettingsTransformV3 fallbackInstance;
    public static SettingsTransformV3 defaultInstance;
    public static SettingsTransformV3 cachedInstance;

    /**
     * Returns RateManager.instance, creating it from the application context on first use; the
     * getClass() call makes a null context throw before any work is done.
     */
    public RateManager getSessionStore(Context context) {
        context.getClass();
        RateManager sessionStore = RateManager.instance;
        if (sessionStore == null) {
            // The instance is read again under the lock so that two threads that both saw null do
            // not each build and publish a separate RateManager.
            synchronized (this) {
                sessionStore = RateManager.instance;
                if (sessionStore == null) {
                    sessionStore = new RateManager(Objects.requireNonNull(context.getApplicationContext()));
                    RateManager.instance = sessionStore;
                }
            }
        }
        return sessionStore;
    }
}
