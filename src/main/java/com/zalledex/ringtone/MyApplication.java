/*
 * The application: loads the saved settings into AppConstants before any screen opens, holds the
 * process-wide coroutine scope and the store's purchase state, runs work that must wait for the
 * app to be ready (runWhenReady), and offers the app-open ad each time the app comes to the
 * foreground.
 */
package com.zalledex.ringtone;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zalledex.ringtone.billing.Purchases;

import java.util.ArrayList;
import java.util.List;

import app.ads.AppOpenAdManager;
import app.ringtone.AppConstants;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public class MyApplication extends Application {
    public static MyApplication instance;

    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getMain()));
    public final Purchases purchases = new Purchases();
    public long lastAdShownTime;
    public AppOpenAdManager appOpenAdManager;
    private int startedActivities;
    private boolean recreating;
    private boolean ready;
    private final List<Runnable> pending = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        loadPreferences();
        AppConstants.isRunning = true;
        appOpenAdManager = new AppOpenAdManager(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // the first screen started after none was: the app came to the foreground (not a
                // screen rebuilt for a new configuration or theme)
                if (startedActivities++ == 0 && !recreating) {
                    appOpenAdManager.showIfAvailable(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                recreating = activity.isChangingConfigurations();
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        markReady();
    }

    /** Copies the settings screen's saved values into AppConstants, which the screens read. */
    public void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppConstants.hasPermission = prefs.getBoolean("is_saf_in_use_preference", AppConstants.hasPermission);
        AppConstants.currentMusicPath = prefs.getString("music_folder_preference", AppConstants.musicPath);
        AppConstants.currentRingtonePath = prefs.getString("ringtone_folder_preference", AppConstants.ringtonesPath);
        AppConstants.currentAlarmPath = prefs.getString("alarm_folder_preference", AppConstants.alarmsPath);
        AppConstants.currentNotificationPath = prefs.getString("notification_folder_preference", AppConstants.notificationsPath);
        AppConstants.defaultSortKey = prefs.getString("action_list_preference", AppConstants.defaultSortKey);
        AppConstants.themeMode = Integer.parseInt(prefs.getString("theme_list_preference", String.valueOf(AppConstants.themeMode)));
        AppConstants.showHidden = prefs.getBoolean("show_tutorial", AppConstants.showHidden);
    }

    /** Runs the task now when the app is ready, else once it is. */
    public void runWhenReady(Runnable task) {
        if (ready) {
            task.run();
        } else {
            pending.add(task);
        }
    }

    private void markReady() {
        ready = true;
        for (Runnable task : pending) {
            task.run();
        }
        pending.clear();
    }
}
