/*
 * Reads session settings from the application's manifest metadata, which is loaded once in the
 * constructor and kept in metadata for the getters. Each getter returns null when its key is
 * absent, so a caller can tell an unset value from false or zero. refresh reloads nothing and
 * returns at once.
 */
package sessionconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import b7.q_2;

public final class ManifestConfig implements ConfigSource {
    public final Bundle metadata;

    public ManifestConfig(Context appContext) {
        try {
            Context context = appContext;
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            // 128 is PackageManager.GET_META_DATA; without that flag the metaData bundle is not
            // filled in.
            Bundle bundle = packageManager.getApplicationInfo(packageName, 128).metaData;
            // A missing bundle becomes Bundle.EMPTY, so the getters never dereference null.
            this.metadata = bundle == null ? Bundle.EMPTY : bundle;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is checked, so sneakyThrow rethrows it unchanged without the
            // constructor having to declare it.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Boolean getSessionsEnabled() {
        Bundle bundle = this.metadata;
        if (bundle.containsKey("firebase_sessions_enabled")) {
            return Boolean.valueOf(bundle.getBoolean("firebase_sessions_enabled"));
        }
        return null;
    }

    @Override
    public final x7.a_2 getSessionRestartTimeout() {
        Bundle bundle = this.metadata;
        if (bundle.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // The stored integer is taken as seconds and passed to r8.b_2.P together with
            // x7.c_2.SECONDS before being wrapped in x7.a_2.
            return new x7.a_2(r8.b_2.P(bundle.getInt("firebase_sessions_sessions_restart_timeout"), x7.c_2.SECONDS));
        }
        return null;
    }

    @Override
    public final Double getSamplingRate() {
        Bundle bundle = this.metadata;
        if (bundle.containsKey("firebase_sessions_sampling_rate")) {
            return Double.valueOf(bundle.getDouble("firebase_sessions_sampling_rate"));
        }
        return null;
    }

    @Override
    public final Object refresh(f7.c_2 continuation) {
        return q_2.a;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
