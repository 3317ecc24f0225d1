/*
 * Lists the ringtones of one category, chosen by the "position" extra, in a RecyclerView. It keeps
 * a single shared MediaPlayer for playback. A reward panel stays visible until the category's bit
 * is set in a bitmask saved in SharedPreferences. onCreate maps position to a category name, a
 * title and a bit flag, then builds the adapter over the ringtones list. It starts loading through
 * CategoryLoadTask on a single-thread executor and then decides the panel with updateRewardView.
 * Playback state is playingPosition, which is mirrored into the adapter, plus mediaPlayer, which
 * lock guards. Off-main-thread stop and completion paths post to mainHandler before touching that
 * state. onPause resets the player, onResume re-syncs the panel and the progress updates, and
 * onDestroy releases the player, executor and ad.
 */
package com.zalledex.ringtone.download;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.zalledex.ringtone.R;

import app.ads.BaseActivity;

import app.dispatch.AdHelper;

import app.ringtone.AppConstants;

import app.ringtone.player.CategoryLoadTask;
import app.ringtone.player.ClickListener;
import app.ringtone.player.MediaListAdapter;
import app.ringtone.player.RingtoneCategoryPlayerRunnable;
import app.ringtone.player.RingtoneCategoryRunnable;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RingtoneCategoryActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {

    /**
     * Replaced in onCreate by the name for the chosen position; an unknown position falls back to
     * "hot".
     */
    public String category = "music";
    public int categoryFlag = -1; // No category set
    public static final int defaultPosition = 0;
    /**
     * refreshList treats the value 1 specially; the default of 4, like any other value, makes
     * refreshList empty the list.
     */
    public int viewType = 4;
    /**
     * The adapter is built over this same list object, so addRingtones and refreshList change what
     * the adapter shows directly.
     */
    public ArrayList ringtones = new ArrayList();
    public MediaPlayer mediaPlayer;
    public MediaListAdapter ringtoneAdapter;
    /**
     * NO_POSITION (-1) means no row is playing; every stop path puts it back to this and pushes it
     * into the adapter.
     */
    public int playingPosition = RecyclerView.NO_POSITION;
    /**
     * A single thread runs the load tasks in the order they are submitted; onDestroy shuts it
     * down.
     */
    public ExecutorService executor;
    public AdView adView;
    public FrameLayout adContainer;
    public ProgressBar loadingSpinner;
    public Handler progressHandler;
    /**
     * progressHandler runs it on the main looper, and cancelProgressUpdates removes it; both stay
     * null until onCreate.
     */
    public Runnable progressUpdater;
    /**
     * Guards every read and write of mediaPlayer across release, reset, resume and destroy, so two
     * paths never free the same player.
     */
    public final Object lock = new Object();

    public RecyclerView recyclerView;
    public StorageReference storage;
    public Toolbar toolbar;
    public ActivityResultLauncher<Intent> rewardLauncher;
    /**
     * Once true it sticks for this activity instance, because updateRewardView skips its
     * preferences check from then on.
     */
    public boolean rewardUnlocked = false;
    /**
     * Used to move stop and completion work onto the main thread, whichever thread the call came
     * from.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Helper method to generate random color
    public static int randomColor() {
        // nextInt(192) gives 0 to 191, so adding 64 keeps each channel between 64 and 255 and
        // avoids very dark colours.
        Random rnd = new Random();
        // Generate colors with good brightness/saturation for better visibility
        int r = rnd.nextInt(192) + 64;  // Range: 64-255
        int g = rnd.nextInt(192) + 64;  // Range: 64-255
        int b = rnd.nextInt(192) + 64;  // Range: 64-255
        // Full alpha is ORed with the channels shifted into place; for example r=64, g=128, b=255
        // gives 0xff4080ff.
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * In test runs, or when ads are not running or not ready, the category unlocks only in memory
     * for this instance. Nothing is written to preferences.
     */
    public final void showRewardAd() {
        // In robolectric/test mode or when ads are not ready, unlock immediately
        if (AppConstants.isRobolectric
                || !AppConstants.isRunning
                || !AppConstants.isReady) {
            rewardUnlocked = true;
            Toast.makeText(this, getString(R.string.reward_ad_not_ready), Toast.LENGTH_SHORT).show();
            // Since rewardUnlocked is already true, updateRewardView skips the preferences read
            // and hides the panel.
            updateRewardView(
                (LinearLayout) findViewById(R.id.llReward), 
                (Button) findViewById(R.id.rewardButton)
            );
            return;
        }
        // Launch reward ad flow
        if (rewardLauncher != null) {
            // RewardAdActivity gets categoryFlag as its "category" extra. When rewardLauncher is
            // null, the tap does nothing, and any exception from the launch is swallowed.
            try {
                Intent intent = new Intent(this, RewardAdActivity.class);
                intent.putExtra("category", categoryFlag);
                rewardLauncher.launch(intent);
            } catch (Exception ignored) {}
        }
    }

    public final void stopPlaybackAt(int position) {
        // Off the main thread, it posts a RingtoneCategoryRunnable carrying position to the main
        // looper and returns without touching any state.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new RingtoneCategoryRunnable(this, position, defaultPosition));
            return;
        }
        // Progress updates stop even when position is not the row that is playing.
        cancelProgressUpdates();
        // The playing row is cleared only when it matches, so a late stop for an old row leaves a
        // newer one alone. For example, with row 5 playing, stopPlaybackAt(3) keeps row 5 marked.
        if (playingPosition == position) {
            playingPosition = RecyclerView.NO_POSITION;
            if (ringtoneAdapter != null) {
                ringtoneAdapter.setPlayingPosition(RecyclerView.NO_POSITION);
            }
        }
    }

    /**
     * Clears the playing row first, then frees player under lock. The shared mediaPlayer is reset
     * so it can be reused, and any other player is released. A null player only clears the row.
     */
    public final void releasePlayer(@Nullable MediaPlayer player) {
        cancelProgressUpdates();
        if (playingPosition != RecyclerView.NO_POSITION) {
            playingPosition = RecyclerView.NO_POSITION;
            if (ringtoneAdapter != null) {
                ringtoneAdapter.setPlayingPosition(RecyclerView.NO_POSITION);
            }
        }
        // The UI reset above runs outside the lock; only the player handoff below needs it.
        synchronized (lock) {
            MediaPlayer toRelease = null;
            boolean isShared = false;
            // Comparing against the field inside the lock decides between reset and release
            // without racing another release path.
            if (player != null && player == mediaPlayer) {
                isShared = true;
                toRelease = mediaPlayer;
            } else if (player != null) {
                toRelease = player;
            }
            if (toRelease != null) {
                if (isShared) {
                    try {
                        // Reset shared player so it can be reused for new audio while avoiding use-after-release
                        toRelease.reset();
                    } catch (IllegalStateException e) {
                        // Resetting failed (e.g., invalid state). Release to free resources and clear the shared reference.
                        try {
                            toRelease.release();
                        } catch (Exception ignored) {}
                        // After a failed reset the shared player has been released, so the field
                        // is nulled to stop later code from using it.
                        mediaPlayer = null;
                    }
                } else {
                    try {
                        // A player that is not the shared one is released outright; release errors
                        // are ignored.
                        toRelease.release();
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * Does nothing until onCreate has created both the handler and the updater.
     */
    public final void cancelProgressUpdates() {
        if (progressHandler != null && progressUpdater != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Decides whether the category is unlocked, then shows or hides the reward panel to match. The
     * decision is made only while not yet unlocked. Both views may be null, and in that case only
     * the state is updated.
     */
    public final void updateRewardView(LinearLayout rewardlLayout, Button rewardbutton) {
        if (!rewardUnlocked) {
            // Mode 0 is MODE_PRIVATE; "unlocked_categories" is an int bitmask with one bit per
            // category, and 0 when it was never written.
            SharedPreferences sharedPreferences = getSharedPreferences("app_prefs", 0);
            int unlocked = sharedPreferences.getInt("unlocked_categories", 0);
            // The saved bitmask is copied into AppConstants.retryCount on every check.
            AppConstants.retryCount = unlocked;
            // if categoryFlag == -1: no category set yet (don't unlock)
            // if categoryFlag == Integer.MAX_VALUE: "all" category (always unlock)
            // otherwise: regular category (check bit flag)
            if (categoryFlag == -1) {
                // No category set yet, don't unlock
                rewardUnlocked = false;
            } else if (categoryFlag == Integer.MAX_VALUE) {
                // "all" category - always unlocked
                rewardUnlocked = true;
            } else {
                // Regular category - check if unlocked using bit flag
                rewardUnlocked = (unlocked & categoryFlag) != 0;
            }
        }

        // The unlock state above is already updated when the views are missing.
        if (rewardlLayout == null || rewardbutton == null) { return; }
        if (rewardUnlocked) {
            rewardlLayout.setVisibility(View.GONE);
        } else {
            rewardlLayout.setVisibility(View.VISIBLE);
            // A new ClickListener of kind 0 is attached on each call while the category stays
            // locked.
            rewardbutton.setOnClickListener(new ClickListener(this, 0));
        }
    }

    /**
     * Returns the result of addAll, which is false for an empty list. Items are appended, and
     * nothing checks for duplicates.
     */
    public final boolean addRingtones(ArrayList list) {
        if (ringtones == null) { ringtones = new ArrayList(); }
        return ringtones.addAll(list);
    }

    public final void refreshList() {
        // With viewType 1 the items are kept and only redrawn; any other value empties the list
        // first and then redraws.
        if (viewType == 1) {
            if (ringtoneAdapter != null) {
                ringtoneAdapter.notifyDataSetChanged();
            }
        } else {
            if (ringtones != null) {
                ringtones.clear();
            }
            if (ringtoneAdapter != null) {
                ringtoneAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike releasePlayer, this always releases the given player rather than resetting it, even
     * when it is the shared one. It then nulls the field so the shared player is never used after
     * release.
     */
    public final void releasePlayerAndStop(@Nullable MediaPlayer player, int position) {
        cancelProgressUpdates();
        synchronized (lock) {
            if (player != null) {
                try {
                    player.release();
                } catch (IllegalStateException ignored) {}
                if (mediaPlayer == player) {
                    mediaPlayer = null;
                }
            }
        }
        // Called after the lock is released, and it may hop to the main thread before clearing the
        // row.
        stopPlaybackAt(position);
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        // playingPosition is read when the callback fires, and the posted
        // RingtoneCategoryPlayerRunnable carries that value onto the main thread.
        mainHandler.post(new RingtoneCategoryPlayerRunnable(this, player, playingPosition, defaultPosition));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_activity_main);
        LinearLayout rewardlLayout;
        Button rewardbutton;
        // Setup ad container with window insets
        adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            AdHelper.applyWindowInsets(adContainer);
        }
        // Setup Toolbar
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.download_title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
            setupAppBar(toolbar, appBarLayout);
        }
        recyclerView = findViewById(R.id.rvRingtone);
        AdHelper.applyListInsets(recyclerView);
        rewardlLayout = findViewById(R.id.llReward);
        rewardbutton = findViewById(R.id.rewardButton);
        loadingSpinner = findViewById(R.id.loading_spinner);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets this activity in two roles and the ringtones list, which is still empty
        // at this point.
        ringtoneAdapter = new MediaListAdapter(this, this, ringtones);
        recyclerView.setAdapter(ringtoneAdapter);
        // Initialize single-threaded executor for playback tasks
        executor = Executors.newSingleThreadExecutor();
        // Initialize handler and updater for progress updates on main thread
        progressHandler = new Handler(Looper.getMainLooper());
        // The updater is created but not posted; onResume starts it only when a player is actually
        // playing.
        progressUpdater = new CategoryProgressTick(this);
        // Initialize reward ad launcher
        rewardLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> updateRewardView(findViewById(R.id.llReward), findViewById(R.id.rewardButton)));
        // A missing "position" extra gives -1 and closes the screen before any category or load
        // setup.
        int position = getIntent().getIntExtra("position", -1);
        if (position == -1) {
            finish();
            return;
        }
        String title = null;
        // Each category maps to a unique bit (2^0 to 2^29); the "all" categories use Integer.MAX_VALUE
        switch (position) {
            // Positions 30 to 32 take bits 0 to 2, which positions 0 to 2 leave free because those
            // use Integer.MAX_VALUE.
            case 30:
                // ASMR
                category = "ASMR";
                title = getString(R.string.download_category_asmr);
                categoryFlag = 1; // 2^0
                break;
            case 31:
                // summer
                category = "summer";
                title = getString(R.string.download_category_summer);
                categoryFlag = 2; // 2^1
                break;
            case 32:
                // birthday
                category = "birthday";
                title = getString(R.string.download_category_birthday);
                categoryFlag = 4; // 2^2
                break;
            // For positions 3 to 29 the flag equals 1 << position; for example, position 12 gives
            // 4096.
            case 3:
                // notification
                category = "notification";
                title = getString(R.string.download_category_notification);
                categoryFlag = 8; // 2^3
                break;
            case 4:
                // alarm
                category = "alarm";
                title = getString(R.string.download_category_alarm);
                categoryFlag = 16; // 2^4
                break;
            case 5:
                // funny
                category = "funny";
                title = getString(R.string.download_category_funny);
                categoryFlag = 32; // 2^5
                break;
            case 6:
                // dynamic
                category = "dynamic";
                title = getString(R.string.download_category_dynamic);
                categoryFlag = 64; // 2^6
                break;
            case 7:
                // soft
                category = "soft";
                title = getString(R.string.download_category_soft);
                categoryFlag = 128; // 2^7
                break;
            case 8:
                // festival
                category = "festival";
                title = getString(R.string.download_category_festival);
                categoryFlag = 256; // 2^8
                break;
            case 9:
                // halloween
                category = "halloween";
                title = getString(R.string.download_category_halloween);
                categoryFlag = 512; // 2^9
                break;
            case 10:
                // nature
                category = "nature";
                title = getString(R.string.download_category_nature);
                categoryFlag = 1024; // 2^10
                break;
            case 11:
                // apple
                category = "apple";
                title = getString(R.string.download_category_apple);
                categoryFlag = 2048; // 2^11
                break;
            case 12:
                // animal
                category = "animal";
                title = getString(R.string.download_category_animal);
                categoryFlag = 4096; // 2^12
                break;
            case 13:
                // children
                category = "children";
                title = getString(R.string.download_category_children);
                categoryFlag = 8192; // 2^13 
                break;
            case 14:
                // mozart
                category = "mozart";
                title = getString(R.string.download_category_mozart);
                categoryFlag = 16384; // 2^14
                break;
            case 15:
                // classical
                category = "classical";
                title = getString(R.string.download_category_classical);
                categoryFlag = 32768; // 2^15
                break;
            case 16:
                // retro
                category = "retro";
                title = getString(R.string.download_category_retro);
                categoryFlag = 65536; // 2^16
                break;
            case 17:
                // pop
                category = "popular";
                title = getString(R.string.download_category_pop);
                categoryFlag = 131072; // 2^17
                break;
            case 18:
                // zen
                category = "zen";
                title = getString(R.string.download_category_zen);
                categoryFlag = 262144; // 2^18
                break;
            case 19:
                // love
                category = "love";
                title = getString(R.string.download_category_love);
                categoryFlag = 524288; // 2^19
                break;
            case 20:
                // meditation
                category = "meditation";
                title = getString(R.string.download_category_meditation);
                categoryFlag = 1048576; // 2^20
                break;
            case 21:
                // yoga
                category = "yoga";
                title = getString(R.string.download_category_yoga);
                categoryFlag = 2097152; // 2^21
                break;
            case 22:
                // hiphop
                category = "hiphop";
                title = getString(R.string.download_category_hiphop);
                categoryFlag = 4194304; // 2^22
                break;
            case 23:
                // kpop
                category = "kpop";
                title = getString(R.string.download_category_kpop);
                categoryFlag = 8388608; // 2^23
                break;
            case 24:
                // movie
                category = "movie";
                title = getString(R.string.download_category_movie);
                categoryFlag = 16777216; // 2^24
                break;
            case 25:
                // electric
                category = "electric";
                title = getString(R.string.download_category_electric);
                categoryFlag = 33554432; // 2^25
                break;
            case 26:
                // game
                category = "game";
                title = getString(R.string.download_category_game);
                categoryFlag = 67108864; // 2^26
                break;
            case 27:
                // japan
                category = "japan";
                title = getString(R.string.download_category_japan);
                categoryFlag = 134217728; // 2^27
                break;
            case 28:
                // latin
                category = "latin";
                title = getString(R.string.download_category_latin);
                categoryFlag = 268435456; // 2^28
                break;
            case 29:
                // india
                category = "india";
                title = getString(R.string.download_category_india);
                categoryFlag = 536870912; // 2^29
                break;
            // Positions 0, 1 and 2 are "all" categories, so updateRewardView always unlocks them
            // and never reads their bit.
            case 0:
                // hot
                category = "hot";
                title = getString(R.string.download_category_hot);
                categoryFlag = Integer.MAX_VALUE; // "all" category - use Integer.MAX_VALUE to distinguish from no category set (-1)
                break;
            case 1:
                // tiktok
                category = "tiktok";
                title = getString(R.string.download_category_tiktok);
                categoryFlag = Integer.MAX_VALUE; // "all" category - use Integer.MAX_VALUE to distinguish from no category set (-1)
                break;
            case 2:
                // ringtone
                category = "ringtone";
                title = getString(R.string.download_category_ringtone);
                categoryFlag = Integer.MAX_VALUE; // "all" category - use Integer.MAX_VALUE to distinguish from no category set (-1)
                break;
            // Any position not listed behaves like position 0.
            default:
                category = "hot";
                title = getString(R.string.download_category_hot);
                categoryFlag = Integer.MAX_VALUE; // "all" category - use Integer.MAX_VALUE to distinguish from no category set (-1)
                break;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        // Loading is skipped once the executor is shut down.
        if (executor != null && !executor.isShutdown()) {
            // The spinner task is posted to the main thread, and the list is disabled, only when
            // the layout has a spinner.
            if (loadingSpinner != null) {
                mainHandler.post(new CategoryLoadTask(this, 1));
                if (recyclerView != null) {
                    recyclerView.setEnabled(false);
                }
            }
            // CategoryLoadTask of kind 2 runs on the executor thread, off the main thread.
            executor.execute(new CategoryLoadTask(this, 2));
        }
        // This must follow the switch: with categoryFlag still -1 the category would count as
        // locked no matter what was saved.
        updateRewardView(rewardlLayout, rewardbutton);
        // If storage setup throws, the error is swallowed and storage stays null.
        try {
            storage = FirebaseStorage.getInstance().getReference();
        } catch (Exception ignored) {
        }
        // Unlike the other uses of adContainer, this call has no null check; View.post delays the
        // task until the container is attached.
        adContainer.post(new CategoryLoadTask(this, 0));
    }

    @Override
    public final void onPause() {
        super.onPause();
        cancelProgressUpdates();
        // The shared player is reset rather than released here, so it stays usable after resume;
        // the playing row is cleared as well.
        releasePlayer(mediaPlayer);
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Update reward view when resuming activity (e.g., after returning from RewardAdActivity)
        LinearLayout rewardLayout = findViewById(R.id.llReward);
        // Re-reading the panel here catches a bit that RewardAdActivity saved while this screen
        // was paused.
        Button rewardButton = findViewById(R.id.rewardButton);
        updateRewardView(rewardLayout, rewardButton);
        // Sync adapter with playback state on resume.
        if (ringtoneAdapter != null) {
            // The adapter is synced first, and the checks below may then clear a stale row.
            ringtoneAdapter.setPlayingPosition(playingPosition);
        }
        synchronized (lock) {
            try {
                if (playingPosition != RecyclerView.NO_POSITION && mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Resume updates only when there is active playback.
                    if (progressHandler != null && progressUpdater != null) {
                        // The updater is removed before it is posted, so resuming twice never
                        // starts two update loops.
                        progressHandler.removeCallbacks(progressUpdater);
                        progressHandler.post(progressUpdater);
                    }
                } else {
                    // Ensure no stale playing state is displayed.
                    cancelProgressUpdates();
                    // A row that is marked playing without a playing player is cleared, so the
                    // list never shows playback that has stopped.
                    if (playingPosition != RecyclerView.NO_POSITION && (mediaPlayer == null || !mediaPlayer.isPlaying())) {
                        playingPosition = RecyclerView.NO_POSITION;
                        if (ringtoneAdapter != null) {
                            ringtoneAdapter.setPlayingPosition(RecyclerView.NO_POSITION);
                        }
                    }
                }
            } catch (IllegalStateException ignored) {
                // isPlaying can throw IllegalStateException when the player is in a bad state;
                // that case is treated as not playing.
                playingPosition = RecyclerView.NO_POSITION;
                cancelProgressUpdates();
                if (ringtoneAdapter != null) {
                    ringtoneAdapter.setPlayingPosition(playingPosition);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Releasing under lock keeps this from racing releasePlayer or releasePlayerAndStop; the
        // finally block nulls the field even when release throws.
        synchronized (lock) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Exception ignored) {
                } finally {
                    mediaPlayer = null;
                }
            }
        }
        cancelProgressUpdates();
        if (executor != null && !executor.isShutdown()) {
            try {
                // shutdown accepts no new tasks but lets a load already queued run to the end.
                executor.shutdown();
            } catch (Exception ignored) {}
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's home arrow finishes this screen; every other item goes to the base class.
        final int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
