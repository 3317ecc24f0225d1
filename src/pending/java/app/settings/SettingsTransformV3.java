/*
 * Collects several unrelated callback and helper roles behind one shared INSTANCE, and none of its
 * methods keep state between calls. It lazily creates the process-wide RateManager and turns a
 * settings JSON object into a SettingsModel, filling in defaults for absent keys. It also shortens
 * stack traces by dropping long runs of repeated frames and hands out a new single-thread executor
 * on each get() call. The analytics delivery and scroll callbacks do nothing beyond an optional
 * debug log.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.view.z_2;
import androidx.customview.widget.d_2;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.ringtone.RateManager;
import app.callbacks.RewardCallback;
import com.zalledex.ringtone.R;

import app.reporting.FeatureSettings;
import app.reporting.SessionSettings;
import app.reporting.SettingsModel;
import app.reporting.SettingsTransform;

import app.scroll.ScrollListener;

import app.picker.PickerItemSelected;

import app.concurrent.ExecutorWrapper;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executors;

import app.contacts.ContactSelectionAdapter;

import app.executor.ExecutorSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.Callback;

import app.marker.Marker;

public class SettingsTransformV3 implements PickerItemSelected, z_2, d_2, SettingsTransform, ScrollListener, ExecutorSupplier, Callback, RewardCallback, Marker {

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

    @Override
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public SettingsModel parseSettings(SettingsTransformV3 ignored, JSONObject jsonObject) throws JSONException {
        int settingsVersion = jsonObject.optInt("settings_version", 0);
        int cacheDuration = jsonObject.optInt("cache_duration", 3600);
        double onDemandUploadRatePerMinute = jsonObject.optDouble("on_demand_upload_rate_per_minute", 10.0d);
        double onDemandBackoffBase = jsonObject.optDouble("on_demand_backoff_base", 1.2d);
        int onDemandBackoffStepDurationSeconds = jsonObject.optInt("on_demand_backoff_step_duration_seconds", 60);
        SessionSettings sessionData;
        if (jsonObject.has("session")) {
            JSONObject sessionJson = jsonObject.getJSONObject("session");
            sessionData = new SessionSettings(sessionJson.optInt("max_custom_exception_events", 8));
        } else {
            // Parsing an empty object takes the same path as a present section, so
            // max_custom_exception_events falls back to 8.
            JSONObject sessionJson = new JSONObject();
            sessionData = new SessionSettings(sessionJson.optInt("max_custom_exception_events", 8));
        }
        JSONObject featureSettings = jsonObject.getJSONObject("features");
        boolean collectReports = featureSettings.optBoolean("collect_reports", true);
        boolean collectAnrs = featureSettings.optBoolean("collect_anrs", false);
        boolean collectBuildIds = featureSettings.optBoolean("collect_build_ids", false);
        FeatureSettings featureData = new FeatureSettings(collectReports, collectAnrs, collectBuildIds);
        long expiresAt;
        if (jsonObject.has("expires_at")) {
            expiresAt = jsonObject.optLong("expires_at");
        } else {
            // The cast to long comes before the multiply so a large cache_duration cannot overflow
            // int; the default 3600 seconds gives an expiry 3,600,000 ms from now.
            long cacheDurationMs = (long) cacheDuration * 1000L;
            expiresAt = System.currentTimeMillis() + cacheDurationMs;
        }
        return new SettingsModel(expiresAt, sessionData, featureData, onDemandUploadRatePerMinute, onDemandBackoffBase, onDemandBackoffStepDurationSeconds);
    }

    public boolean isSpannable(CharSequence s) {
        return s instanceof ContactSelectionAdapter;
    }

    @Override
    public CharSequence getSummary(Preference preference) {
        ListPreference listPref = (ListPreference) preference;
        // The emptiness test is given null rather than a value from the preference, so this branch
        // always returns the not_set string.
        return TextUtils.isEmpty(null) ? listPref.m.getString(R.string.not_set) : null;
    }

    /* Removes repeated sequences of frames once they have repeated a limited number of times. */
    @Override
    public StackTraceElement[] trimRepeatedFrames(StackTraceElement[] stackFrames) {
        HashMap<StackTraceElement, Integer> seenIndices = new HashMap<>();
        StackTraceElement[] newArray = new StackTraceElement[stackFrames.length];
        int index = 0;
        int bufferSize = 1;
        int i;
        for (int frameIndex = 0; frameIndex < stackFrames.length; frameIndex = i + 1) {
            StackTraceElement frame = stackFrames[frameIndex];
            Integer previousIndex = seenIndices.get(frame);
            if (previousIndex != null) {
                int indexValue = previousIndex;
                int distance = frameIndex - indexValue;
                // The block being compared must fit before the end of the array, or the inner loop
                // would index past it.
                if (frameIndex + distance <= stackFrames.length) {
                    boolean duplicate = true;
                    for (int offset = 0; offset < distance; offset++) {
                        StackTraceElement prevFrame = stackFrames[indexValue + offset];
                        StackTraceElement currFrame = stackFrames[frameIndex + offset];
                        if (!prevFrame.equals(currFrame)) {
                            duplicate = false;
                            break;
                        }
                    }
                    if (duplicate) {
                        int repeatLength = frameIndex - previousIndex;
                        if (bufferSize < 10) {
                            System.arraycopy(stackFrames, frameIndex, newArray, index, repeatLength);
                            index += repeatLength;
                            bufferSize++;
                        }
                        // The loop adds 1 after this, so scanning resumes just after the matched
                        // block whether or not it was copied.
                        i = frameIndex + repeatLength - 1;
                        seenIndices.put(frame, frameIndex);
                        continue;
                    }
                }
            }
            newArray[index] = stackFrames[frameIndex];
            index++;
            bufferSize = 1;
            i = frameIndex;
            seenIndices.put(frame, frameIndex);
        }
        StackTraceElement[] result = new StackTraceElement[index];
        System.arraycopy(newArray, 0, result, 0, index);
        return index < stackFrames.length ? result : stackFrames;
    }

    @Override
    public Object get() {
        // Each call creates a new single-thread executor, so callers do not share a thread.
        return new ExecutorWrapper(Executors.newSingleThreadExecutor(), 1);
    }

    @Override
    public void deliver(Bundle bundle) {
        // Level 3 is Log.DEBUG. The bundle is ignored and nothing is forwarded; at most a debug
        // line is written.
        if (Log.isLoggable("FirebaseCrashlytics", 3))
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", (Throwable) null);
    }

    @Override
    public void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels) {

    }

    @Override
    public void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart) {

    }
}
