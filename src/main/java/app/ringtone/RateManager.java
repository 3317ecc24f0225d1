/*
 * Decides when to ask for an app rating and starts the review flow. Each successful user action
 * calls requestRating, which raises a stored success counter and asks shouldPrompt whether the
 * stored rated, never-ask, count and last-prompt values allow a prompt. If they do,
 * showInAppReview starts an in-app review; otherwise the onDone callback runs at once.
 * openPlayStore sends the user to the store page and records the app as rated. Every step reports
 * to Firebase Analytics through logEvent.
 */
package app.ringtone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import android.preference.PreferenceManager;
import kotlin.jvm.functions.Function0;
import app.settings.SettingsTransformV3;

public final class RateManager {
    public static final SettingsTransformV3 lock = new SettingsTransformV3();
    public static volatile RateManager instance;
    public final Context appContext;
    public final FirebaseAnalytics analytics;
    public ReviewManager reviewManager;
    public final SharedPreferences prefs;

    /**
     * Stores the application context rather than the one passed in. The install time is written
     * only while the stored value is 0, so later constructions keep the first value.
     */
    public RateManager(Context context) {
        context = context.getApplicationContext();
        this.appContext = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefs = preferences;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.analytics = firebaseAnalytics;
        long installDate = preferences.getLong("rate_install_date", 0L);
        if (installDate == 0L) {
            preferences.edit().putLong("rate_install_date", System.currentTimeMillis()).apply();
        }

    }

    /**
     * Static and read-only: it checks the stored preferences in order and returns false at the
     * first rule that fails, logging which rule it was.
     */
    public static boolean shouldPrompt(RateManager manager, String scene) {
        boolean passed = true;
        SharedPreferences preferences = manager.prefs;
        boolean rated = preferences.getBoolean("is_rated_preference", false);
        boolean neverAsk = preferences.getBoolean("never_ask_preference", false);
        if (!rated && !neverAsk) {
            int successCount = preferences.getInt("rate_success_action_count", 0);
            // Fewer than three recorded successes never prompts. Because requestRating increments
            // before it checks, its first two calls are skipped and the third can pass.
            if (successCount < 3) {
                StringBuilder message = new StringBuilder("Skipping: success count (");
                message.append(successCount);
                message.append(") < 3");
                Log.d("RateManager", message.toString());
                return false;
            } else {
                long lastPrompt = preferences.getLong("rate_last_prompt_time", 0L);
                String lastScene = preferences.getString("rate_last_prompt_scene", null);
                // Integer division gives whole hours. A prompt 30 hours ago gives 30, which passes
                // the 24-hour check, but the day count below is 1, which is still under the 14-day
                // cooldown.
                long elapsed = (System.currentTimeMillis() - lastPrompt) / 3600000L;
                StringBuilder message;
                // A lastPrompt of 0 means no prompt time is stored, so both time checks are
                // skipped.
                if (lastPrompt > 0L && elapsed < 24L) {
                    message = new StringBuilder("Skipping: same-day debounce (last scene: ");
                    message.append(lastScene);
                    message.append(", hours: ");
                    message.append(elapsed);
                    message.append(")");
                    Log.d("RateManager", message.toString());
                    return false;
                } else {
                    elapsed = (System.currentTimeMillis() - lastPrompt) / 86400000L;
                    if (lastPrompt > 0L && elapsed < 14L) {
                        StringBuilder cooldown = new StringBuilder("Skipping: cooldown period (days: ");
                        cooldown.append(elapsed);
                        cooldown.append(" < 14)");
                        Log.d("RateManager", cooldown.toString());
                        return false;
                    } else {
                        Log.d("RateManager", "Criteria check passed for scene: ".concat(scene));
                        return passed;
                    }
                }
            }
        } else {
            Log.d("RateManager", "Skipping: user already rated or chose never ask");
            return false;
        }
    }

    public final void incrementSuccessCount() {
        SharedPreferences preferences = this.prefs;
        int count = preferences.getInt("rate_success_action_count", 0) + 1;
        preferences.edit().putInt("rate_success_action_count", count).apply();
        // The new count is also copied into the shared static field AppConstants.scanProgress.
        AppConstants.scanProgress = count;
        StringBuilder message = new StringBuilder("Success action count: ");
        message.append(count);
        Log.d("RateManager", message.toString());
    }

    public final void logEvent(Bundle params, String event) {
        try {
            // Any exception from the analytics call is logged with the event name and swallowed,
            // so callers never fail because of analytics.
            this.analytics.logEvent(event, params);
        } catch (Exception e) {
            Log.w("RateManager", "Failed to log analytics event: ".concat(event), e);
        }

    }

    public final boolean requestRating(Activity activity, String scene, Function0 onDone) {
        this.incrementSuccessCount();
        if (shouldPrompt(this, scene)) {
            this.showInAppReview(activity, scene, onDone);
            return true;
        } else {
            // onDone may be null. When no prompt is shown it runs at once, so the caller's flow
            // continues.
            if (onDone != null) {
                onDone.invoke();
            }

            return false;
        }
    }

    public final void openPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        StringBuilder marketUrl = new StringBuilder("market://details?id=");
        marketUrl.append(packageName);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl.toString()));

        boolean launched;
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            launched = true;
        } catch (ActivityNotFoundException e) {
            // no store app: fall back to the web page
            StringBuilder webUrl = new StringBuilder("https://play.google.com/store/apps/details?id=");
            webUrl.append(packageName);
            Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(webUrl.toString()));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                activity.startActivity(webIntent);
                launched = true;
            } catch (ActivityNotFoundException notFound) {
                Log.e("RateManager", "Unable to open Play Store", notFound);
                launched = false;
            }
        }

        // Once is_rated_preference is true, shouldPrompt always returns false, so prompting stops
        // after any successful store launch.
        if (launched) {
            this.prefs.edit().putBoolean("is_rated_preference", true).apply();
            AppConstants.isScanning = true;
        }

        // The event is logged whether or not a store page opened, and the launched value records
        // which.
        Bundle params = new Bundle();
        params.putString("source", "manual");
        params.putBoolean("launched", launched);
        this.logEvent(params, "rate_store_opened");
    }

    public final void showInAppReview(Activity activity, String scene, Function0 onDone) {
        Context context = this.appContext;
        Bundle params = new Bundle();
        params.putString("scene", scene);
        this.logEvent(params, "rate_prompt_triggered");

        try {
            // getPackageInfo throws when the Play Store package is absent; in that case onDone
            // runs and no review is requested.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            Log.w("RateManager", "Play Store not available");
            if (onDone != null) {
                onDone.invoke();
            }

            return;
        }

        try {
            // The review manager is built only once, from the application context when one exists,
            // and later calls reuse it.
            if (this.reviewManager == null) {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext != null) {
                    context = applicationContext;
                }

                this.reviewManager = ReviewManagerFactory.create(context);
            }

            if (this.reviewManager != null) {
                Task task = this.reviewManager.requestReviewFlow();
                if (task != null) {
                    // On this path onDone is not called here. It is passed to the completion
                    // listener together with the activity and the scene.
                    task.addOnCompleteListener(new ReviewRequestListener(activity, this, scene, onDone, 1));
                }
            }
        } catch (Exception e) {
            // Any exception while requesting the review is logged, and onDone still runs, so the
            // caller is not left waiting.
            Log.e("RateManager", "Error showing in-app review", e);
            if (onDone != null) {
                onDone.invoke();
            }
        }

    }
}
