package app.coroutine;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.lifecycle.x0_2;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.zalledex.ringtone.ChooseContactActivity;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.RingdroidEditActivity;
import com.zalledex.ringtone.filebrowser.HiddenFolderList;
import com.zalledex.ringtone.filebrowser.ShowFolderList;
import com.zalledex.ringtone.tts.TextToSpeechActivity;

import player.MusicPlayerViewModel;
import player.PlayerCallback;
import player.PlayerFragment;
import player.PlayerState;
import player.PlayerTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/** Runs one of several small tasks, chosen by kind, on the two stored values. */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Argument order differs from the other constructor. The runnable becomes first and obj
     * becomes second, which is the layout kinds 0 and 14 read.
     */
    public DispatchRunnable(Object obj, Runnable runnable, int i) {
        this.kind = i;
        this.second = obj;
        this.first = runnable;
    }

    public DispatchRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Until target.b exists, providers are queued in target.a unresolved. Afterwards each provider
     * is resolved at once and its value is added to target.b. The check and the add both run under
     * target's lock, so they see one state of b.
     */
    private final void addProvider(p4.l_2 target, n5.b_2 provider) {
        synchronized (target) {
            if (target.b == null) {
                target.a.add(provider);
            } else {
                target.b.add(provider.get());
            }
        }
    }

    /**
     * Accepted only while target.b still holds the sentinel p4.m_2.d. The pending handler is taken
     * and cleared, and the provider stored, in one locked step. The handler is then called after
     * the lock is released. Any later call goes to o0.f_2.o with the once-only message.
     */
    private final void provideOnce(p4.m_2 target, n5.b_2 provider) {
        if (target.b == p4.m_2.d) {
            n5.a_2 handler;
            synchronized (target) {
                handler = target.a;
                target.a = null;
                target.b = provider;
            }
            handler.a(provider);
            return;
        }
        o0.f_2.o("provide() can be called only once.");
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object first = this.first;
        Object second = this.second;
        switch (i) {
            case 0:
                Runnable runnable = (Runnable) first;
                SerialExecutor serialExecutor = (SerialExecutor) second;
                // scheduleNext runs in finally so the next queued task starts even when this one
                // throws. The exception still propagates.
                try {
                    runnable.run();
                    return;
                } finally {
                    serialExecutor.scheduleNext();
                }
            case 1:
                c5.d_2 source = (c5.d_2) first;
                CountDownLatch countDownLatch = (CountDownLatch) second;
                try {
                    // Exceptions from this call are dropped so the latch below is still counted
                    // down and the waiting thread is released.
                    m3.q_2.a().d.c(((m3.j_2) source.h.n).b(j3.c_2.HIGHEST), 1);
                } catch (Exception ignored) {
                }
                countDownLatch.countDown();
                return;
            case 2:
                com.google.firebase.storage.p_2 storageTask = (com.google.firebase.storage.p_2) first;
                Object listener = second;
                // A null listener fails here, before the lock is taken. It is then removed from
                // both the map and the queue under one lock.
                Preconditions.checkNotNull(listener);
                synchronized (((com.google.firebase.storage.b_2) storageTask.e).a) {
                    ((HashMap) storageTask.d).remove(listener);
                    ((ConcurrentLinkedQueue) storageTask.c).remove(listener);
                    z5.c_2.c.a(listener);
                }
                return;
            case 3:
                List<c3.a_2> constraintItems = (List) first;
                d3.g_2 constraintTracker = (d3.g_2) second;
                // Each item gets b3.b_2 carrying controller.d() when its controller accepts the
                // tracker's value e, otherwise the shared b3.a_2.a. e is re-read for every item.
                for (c3.a_2 item : constraintItems) {
                    b3.c_2 constraintState;
                    Object value = constraintTracker.e;
                    c3.b_2 controller = item.a;
                    if (controller.e(value)) {
                        constraintState = new b3.b_2(controller.d());
                    } else {
                        constraintState = b3.a_2.a;
                    }
                    item.b.a(constraintState);
                }
                return;
            case 4:
                ChooseContactActivity chooseContactActivity = (ChooseContactActivity) first;
                Toast.makeText(chooseContactActivity, (String) second, 0).show();
                // Pending contact and ringtone are cleared before finishing the activity.
                chooseContactActivity.pendingContact = null;
                chooseContactActivity.pendingRingtone = null;
                chooseContactActivity.finish();
                return;
            case 5:
                RingdroidEditActivity ringdroidEditActivity = (RingdroidEditActivity) first;
                x0_2 metadataReader = new x0_2(ringdroidEditActivity.getApplicationContext(), (String) second);
                try {
                    // A failed read is only logged. The reader is still handed to the UI thread
                    // below, so the title update runs with whatever fields were filled.
                    metadataReader.i();
                } catch (Exception readException) {
                    Log.e("SongMetadataReader", "Error reading metadata for: " + ((String) metadataReader.p), readException);
                }
                ringdroidEditActivity.runOnUiThread(new DispatchRunnable(6, ringdroidEditActivity, metadataReader));
                return;
            case 6:
                RingdroidEditActivity ringdroidEditActivity2 = (RingdroidEditActivity) first;
                x0_2 loadedMetadata = (x0_2) second;
                // By the time this runs the activity may be finishing or destroyed; both cases
                // skip the update. When r() is null only artist and title are stored.
                if (ringdroidEditActivity2.isFinishing()) {
                    return;
                }
                if (!ringdroidEditActivity2.isDestroyed()) {
                    ringdroidEditActivity2.artist = (String) loadedMetadata.q;
                    ringdroidEditActivity2.title = (String) loadedMetadata.r;
                    if (ringdroidEditActivity2.r() != null) {
                        ringdroidEditActivity2.r().s(ringdroidEditActivity2.buildTitle());
                        return;
                    }
                    return;
                }
                return;
            case 7:
                e0.e_2 host = (androidx.fragment.app.g0_2) first;
                e.d0_2 dispatcher = (e.d0_2) second;
                host.m.a(new androidx.core.view.l_2(1, dispatcher, host));
                return;
            case 8:
                ((g0.j_2) first).onFontRetrieved((Typeface) second);
                return;
            case 9:
                ((g8.e_2) first).g((g8.b_2) second, b7.q_2.a);
                return;
            case 10:
                MusicPlayerViewModel viewModel = (MusicPlayerViewModel) first;
                Uri uri = (Uri) second;
                androidx.lifecycle.d0_2 errorMessage = viewModel.errorMessage;
                PlayerState errorState = PlayerState.ERROR;
                androidx.lifecycle.d0_2 stateData = viewModel.mutablePlaybackState;
                Context context = viewModel.context;
                try {
                    // Any earlier player is released before a new one is built, so mediaPlayer
                    // holds at most one instance.
                    viewModel.releasePlayer();
                    viewModel.mediaPlayer = new MediaPlayer();
                    // Content type 2 is CONTENT_TYPE_MUSIC and usage 1 is USAGE_MEDIA.
                    viewModel.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(2).setUsage(1).build());
                    context.getClass();
                    viewModel.mediaPlayer.setDataSource(context, uri);
                    viewModel.mediaPlayer.setOnPreparedListener(viewModel);
                    viewModel.mediaPlayer.setOnCompletionListener(viewModel);
                    viewModel.mediaPlayer.setOnErrorListener(viewModel);
                    // Preparation is asynchronous. Playback starts only when the prepared callback
                    // runs (kind 11).
                    viewModel.mediaPlayer.prepareAsync();
                    return;
                } catch (IOException ioException) {
                    Log.e("MusicPlayerViewModel", "Error setting data source", ioException);
                    stateData.f(errorState);
                    context.getClass();
                    errorMessage.f(context.getString(R.string.error_playing_song));
                    viewModel.preparing = false;
                    viewModel.releasePlayer();
                    return;
                } catch (IllegalStateException illegalStateException) {
                    Log.e("MusicPlayerViewModel", "Illegal state during MediaPlayer setup", illegalStateException);
                    stateData.f(errorState);
                    context.getClass();
                    errorMessage.f(context.getString(R.string.error_playing_song));
                    viewModel.preparing = false;
                    viewModel.releasePlayer();
                    return;
                }
            case 11:
                MusicPlayerViewModel viewModel2 = (MusicPlayerViewModel) first;
                MediaPlayer preparedPlayer = (MediaPlayer) second;
                viewModel2.preparing = false;
                MediaPlayer currentPlayer = viewModel2.mediaPlayer;
                // A prepared callback from a player that was since replaced or released is stale.
                // That player is released and nothing else changes.
                if (currentPlayer == null || currentPlayer != preparedPlayer) {
                    Log.w("MusicPlayerViewModel", "onPrepared received for an outdated MediaPlayer instance.");
                    if (preparedPlayer != null) {
                        try {
                            preparedPlayer.release();
                            return;
                        } catch (Exception releaseError) {
                            return;
                        }
                    }
                    return;
                }
                currentPlayer.start();
                viewModel2.mutablePlaybackState.f(PlayerState.PLAYING);
                // A negative pendingSeekPosition means no seek is pending. A stored position is
                // applied once after start and then reset to -1.
                int seekPosition = viewModel2.pendingSeekPosition;
                if (seekPosition >= 0) {
                    viewModel2.mediaPlayer.seekTo(seekPosition);
                    viewModel2.pendingSeekPosition = -1;
                }
                return;
            case 12:
                MusicPlayerViewModel viewModel3 = (MusicPlayerViewModel) first;
                String url = (String) second;
                try {
                    viewModel3.storage.a(url).b().addOnSuccessListener(new com.google.firebase.storage.l_2(viewModel3, 1)).addOnFailureListener(new PlayerCallback(viewModel3, 0));
                    return;
                } catch (Exception fetchException) {
                    Log.e("MusicPlayerViewModel", "Error initiating URL fetch", fetchException);
                    viewModel3.handler.post(new PlayerTask(viewModel3, 1));
                    return;
                }
            case 13:
                PlayerFragment fragment = (PlayerFragment) first;
                PlayerState state = (PlayerState) second;
                // Posted updates can arrive late. They apply only while the fragment is attached,
                // has a view and the state is still the current one.
                if (fragment.isAdded() && fragment.getView() != null && fragment.viewModel.playbackState.d() == state) {
                    // Ordinal 1 shows the loading indicator, 2 shows the pause icon, and 0, 3, 4
                    // and 5 show the play icon. Any other ordinal leaves the views unchanged.
                    // Visibility 8 is GONE and 0 is VISIBLE.
                    int ordinal = state.ordinal();
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            PlayerFragment.setViewVisibility(8, fragment.playButton);
                            PlayerFragment.setViewVisibility(0, fragment.loadingIndicator);
                            return;
                        } else if (ordinal == 2) {
                            fragment.playButton.setImageResource(R.drawable.pause_circle);
                            fragment.playButton.setContentDescription(fragment.getString(R.string.pause_button_desc));
                            PlayerFragment.setViewVisibility(0, fragment.playButton);
                            PlayerFragment.setViewVisibility(8, fragment.loadingIndicator);
                            return;
                        } else if (!(ordinal == 3 || ordinal == 4 || ordinal == 5)) {
                            return;
                        }
                    }
                    fragment.playButton.setImageResource(R.drawable.play_circle);
                    fragment.playButton.setContentDescription(fragment.getString(R.string.play_button_desc));
                    PlayerFragment.setViewVisibility(0, fragment.playButton);
                    PlayerFragment.setViewVisibility(8, fragment.loadingIndicator);
                    return;
                }
                return;
            case 14:
                // Same as kind 0, for wrappers built with the (Object, Runnable, int) constructor.
                SerialExecutor serialExecutor2 = (SerialExecutor) second;
                Runnable runnable2 = (Runnable) first;
                try {
                    runnable2.run();
                    return;
                } finally {
                    serialExecutor2.scheduleNext();
                }
            case 15:
                HiddenFolderList hiddenFolderList = (HiddenFolderList) first;
                hiddenFolderList.folders = (HashMap) second;
                hiddenFolderList.updateList();
                return;
            case 16:
                ShowFolderList showFolderList = (ShowFolderList) first;
                showFolderList.folders = (HashMap) second;
                View view = showFolderList.loadingView;
                if (view != null) {
                    view.setVisibility(8);
                }
                // Entries are copied into a list and sorted before being handed to the adapter. An
                // empty map shows the empty-state text instead of the list.
                List entries = new ArrayList(showFolderList.folders.entrySet());
                entries.sort(new b5.a_2(4));
                showFolderList.adapter = new j.h_2(0, showFolderList, entries);
                showFolderList.listView.setAdapter(showFolderList.adapter);
                showFolderList.listView.setOnItemClickListener(new j6.b_2(showFolderList, 1));
                if (entries.size() > 0) {
                    showFolderList.emptyView.setVisibility(8);
                    showFolderList.listView.setVisibility(0);
                } else {
                    showFolderList.emptyView.setVisibility(0);
                    showFolderList.emptyView.setText(R.string.no_hidden_folder_text);
                    showFolderList.listView.setVisibility(8);
                }
                // -1 is Activity.RESULT_OK. It is set whether or not any folder was found.
                showFolderList.setResult(-1);
                return;
            case 17:
                l4.c_2 appCheck = (l4.c_2) first;
                l4.a_2 storedToken = null;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) second;
                l4.e_2 storageHelper = appCheck.c;
                String tag = (String) l4.e_2.b.n;
                p4.k preferences = storageHelper.a;
                String tokenTypeName = ((SharedPreferences) preferences.get()).getString("com.google.firebase.appcheck.TOKEN_TYPE", null);
                String tokenValue = ((SharedPreferences) preferences.get()).getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null);
                // A token is restored only when both type and value are stored. An unrecognised
                // type name goes to o0.f_2.s and continues with type 0.
                if (!(tokenTypeName == null || tokenValue == null)) {
                    try {
                        int tokenType;
                        if (tokenTypeName.equals("DEFAULT_APP_CHECK_TOKEN")) {
                            tokenType = 1;
                        } else if (tokenTypeName.equals("UNKNOWN_APP_CHECK_TOKEN")) {
                            tokenType = 2;
                        } else {
                            o0.f_2.s("No enum constant com.google.firebase.appcheck.internal.StorageHelper.TokenType.".concat(tokenTypeName));
                            tokenType = 0;
                        }
                        switch (x.e_2.e(tokenType)) {
                            case 0:
                                storedToken = l4.a_2.b(tokenValue);
                                break;
                            case 1:
                                storedToken = l4.a_2.a(tokenValue);
                                break;
                            default:
                                Log.e(tag, "Reached unreachable section in #retrieveAppCheckToken()", null);
                                break;
                        }
                    } catch (IllegalArgumentException parseException) {
                        Log.e(tag, "Failed to parse TokenType of stored token " + (" with type [" + tokenTypeName + "] with exception: " + parseException.getMessage()), null);
                        ((SharedPreferences) preferences.get()).edit().remove("com.google.firebase.appcheck.APP_CHECK_TOKEN").remove("com.google.firebase.appcheck.TOKEN_TYPE").apply();
                    }
                }
                // The current token is replaced only when one was read. The task completes with
                // null in every case, including when nothing was stored.
                if (storedToken != null) {
                    appCheck.j = storedToken;
                }
                taskCompletionSource.setResult(null);
                return;
            case 18:
                provideOnce((p4.m_2) first, (n5.b_2) second);
                return;
            case 19:
                addProvider((p4.l_2) first, (n5.b_2) second);
                return;
            case 20:
                p6.d_2 manager = (p6.d_2) first;
                p6.g_2 entry = (p6.g_2) second;
                // manager.d is cleared on both branches before c is called. The flag passed to c
                // records which branch ran.
                if (manager.e(entry)) {
                    manager.b(entry);
                    manager.d = null;
                    manager.c(entry, true);
                    return;
                }
                manager.f(entry);
                manager.d = null;
                manager.c(entry, false);
                return;
            case 21:
                q4.a_2 threadConfig = (q4.a_2) second;
                Runnable runnable3 = (Runnable) first;
                // Priority and StrictMode policy are applied to the running thread before the task
                // and stay set on that thread afterwards. A null policy leaves the thread's
                // current policy in place.
                android.os.Process.setThreadPriority(threadConfig.c);
                StrictMode.ThreadPolicy threadPolicy = threadConfig.d;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                runnable3.run();
                return;
            case 22:
                Callable callable = (Callable) first;
                w.h_2 future = (q4.i_2) ((w2.g_2) second).n;
                // Exactly one of i (result) or j (exception) is called on the future. Exceptions
                // thrown by call are not rethrown.
                try {
                    future.i(callable.call());
                    return;
                } catch (Exception callException) {
                    future.j(callException);
                    return;
                }
            case 23:
                q4.j_2 limiter = (q4.j_2) second;
                Runnable runnable4 = (Runnable) first;
                Semaphore semaphore = limiter.n;
                // The permit is returned and limiter.a() called in finally, so a throwing task
                // still frees its slot.
                try {
                    runnable4.run();
                    return;
                } finally {
                    semaphore.release();
                    limiter.a();
                }
            case 24:
                TextToSpeechActivity textToSpeechActivity = (TextToSpeechActivity) first;
                FrameLayout frameLayout = (FrameLayout) second;
                textToSpeechActivity.adView = new AdView(textToSpeechActivity);
                textToSpeechActivity.adView.setAdUnitId(textToSpeechActivity.getString(R.string.ad_banner_unit_id));
                frameLayout.removeAllViews();
                frameLayout.addView(textToSpeechActivity.adView);
                DisplayMetrics metrics = com.google.android.gms.internal.ads.d_2.f(textToSpeechActivity.getWindowManager().getDefaultDisplay());
                float density = metrics.density;
                FrameLayout container = (FrameLayout) textToSpeechActivity.findViewById(R.id.ad_view_container);
                // A missing container, or one not yet laid out, has width 0, and the screen width
                // is used instead. The width is converted to dp for the ad size: 1080 px at
                // density 2.75 gives 392 dp after truncation.
                float width = container != null ? (float) container.getWidth() : 0.0f;
                if (width == 0.0f) {
                    width = (float) metrics.widthPixels;
                }
                AdSize currentOrientationAnchoredAdaptiveBannerAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(textToSpeechActivity, (int) (width / density));
                AdRequest adRequest = com.google.android.gms.internal.ads.d_2.g(textToSpeechActivity.adView, currentOrientationAnchoredAdaptiveBannerAdSize);
                textToSpeechActivity.adView.loadAd(adRequest);
                return;
            case 25:
                TextToSpeechActivity textToSpeechActivity2 = (TextToSpeechActivity) first;
                String errorCode = (String) second;
                // Loading is cleared even if the activity is going away, but messages are shown
                // only while it is alive. An empty code or "timeout" gets the generic message; any
                // other code is appended to it.
                textToSpeechActivity2.setLoading(false);
                if (!(textToSpeechActivity2.isFinishing() || textToSpeechActivity2.isDestroyed())) {
                    if ("ERROR_LANGUAGE_NOT_SUPPORTED".equals(errorCode) || "ERROR_LANGUAGE_MISSING_DATA".equals(errorCode)) {
                        Toast.makeText(textToSpeechActivity2, textToSpeechActivity2.getString(R.string.tts_error_language_not_supported), 0).show();
                        return;
                    } else if (TextUtils.isEmpty(errorCode) || "timeout".equals(errorCode)) {
                        textToSpeechActivity2.showWarning(textToSpeechActivity2.getString(R.string.tts_error_synthesis_failed));
                        return;
                    } else {
                        textToSpeechActivity2.showWarning(textToSpeechActivity2.getString(R.string.tts_error_synthesis_failed) + ": " + errorCode);
                        return;
                    }
                }
                return;
            case 26:
                TextToSpeechActivity textToSpeechActivity3 = (TextToSpeechActivity) first;
                Exception exception = (Exception) second;
                textToSpeechActivity3.setLoading(false);
                textToSpeechActivity3.showWarning(textToSpeechActivity3.getString(R.string.tts_error_mixing_failed) + ": " + exception.getMessage());
                return;
            case 27:
                w2.g_2 holder = (w2.g_2) first;
                String errorCode2 = (String) second;
                ((TextToSpeechActivity) holder.n).previewing = false;
                ((TextToSpeechActivity) holder.n).updatePlayButton();
                // Only language errors produce a toast here. Other codes just reset the preview
                // state.
                if ("ERROR_LANGUAGE_NOT_SUPPORTED".equals(errorCode2) || "ERROR_LANGUAGE_MISSING_DATA".equals(errorCode2)) {
                    Context context2 = (TextToSpeechActivity) holder.n;
                    Toast.makeText(context2, context2.getString(R.string.tts_error_language_not_supported), 0).show();
                    return;
                }
                return;
            case 28:
                androidx.appcompat.widget.z_2 mixCallback = (androidx.appcompat.widget.z_2) first;
                Exception exception2 = (Exception) second;
                TextToSpeechActivity textToSpeechActivity4 = (TextToSpeechActivity) mixCallback.f;
                textToSpeechActivity4.setLoading(false);
                textToSpeechActivity4.showWarning(textToSpeechActivity4.getString(R.string.tts_error_mixing_failed) + ": " + exception2.getMessage());
                return;
            default:
                // Any kind not listed above, including negative ones, lands here. false tells
                // JobScheduler not to reschedule the job.
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) first;
                jobInfoSchedulerService.jobFinished((JobParameters) second, false);
                return;
        }
    }
}
