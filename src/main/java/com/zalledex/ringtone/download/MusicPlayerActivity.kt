/*
 * Runs a swipeable player screen. A ViewPager2 shows the song list held by MusicPlayerViewModel,
 * and four observers on the view model's LiveData streams react to changes in the list, the index,
 * the status and the messages. On first start, the list and the starting position come from the
 * launching intent. After recreation the view model already holds them, so only the pager is
 * resynced. A WRITE_SETTINGS grant is finished through completeSetRingtoneOperation, either from
 * onActivityResult or from onResume, and interstitials load only when AppConstants allows it.
 */
package com.zalledex.ringtone.download

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.FrameLayout

import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.snackbar.Snackbar

import com.zalledex.ringtone.R

import app.ads.BaseActivity

import app.dispatch.AdHelper

import app.ringtone.player.VoiceEffect
import app.ringtone.player.InterstitialLoadCallback
import app.ringtone.player.MediaItem
import app.ringtone.player.PickerSelectionCleared
import app.ringtone.player.MusicPlayerObserver
import app.ringtone.player.MusicPlayerViewModel
import app.ringtone.player.PlaybackState

import java.util.ArrayList

import app.ringtone.AppConstants

class MusicPlayerActivity : BaseActivity() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    var viewPager: ViewPager2? = null
    var adapter: VoiceEffect? = null
    lateinit var viewModel: MusicPlayerViewModel
    @JvmField
    var dialog: Dialog? = null

    /**
     * Both onActivityResult and onResume clear this before reporting, so
     * completeSetRingtoneOperation(true) runs at most once for each pending request.
     */
    var pendingWriteSettings = false
    @JvmField
    var adView: AdView? = null
    @JvmField
    var interstitialAd: InterstitialAd? = null
    @JvmField
    var adViewContainer: FrameLayout? = null
    /**
     * Counts calls to showInterstitialAd, and an ad is attempted only when the count reaches 3, 6,
     * 9 and so on.
     */
    @JvmField
    var interstitialShowCount = 0

    /**
     * Does nothing once the activity is finishing or destroyed. When the ad container is visible,
     * the snackbar is anchored to it so the bar appears above the banner instead of covering it.
     */
    fun showSnackbar(message: String) {
        if (!isFinishing && !isDestroyed) {
            val rootView = findViewById<View>(android.R.id.content)
            rootView?.let {
                val snackbar = Snackbar.make(it, message, Snackbar.LENGTH_LONG)
                if (adViewContainer?.visibility == View.VISIBLE) {
                    snackbar.setAnchorView(adViewContainer!!)
                }
                snackbar.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // The outcome is taken from Settings.System.canWrite, not from resultCode.
        if (requestCode == 1) { 
            pendingWriteSettings = false
            if (Settings.System.canWrite(this)) {
                viewModel.completeSetRingtoneOperation(true)
            } else {
                Log.w("MusicPlayerActivity", "WRITE_SETTINGS permission denied by user.")
                viewModel.completeSetRingtoneOperation(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_player)
        // Taking the view model from viewModelStore lets it outlive configuration changes, which
        // the later branch on songListView depends on.
        viewModel = ViewModelProvider(
            viewModelStore,
            defaultViewModelProviderFactory,
            defaultViewModelCreationExtras
        )[MusicPlayerViewModel::class.java]

        viewPager = findViewById(R.id.viewPager)
        viewPager?.let { AdHelper.setupPager(it) }
        adViewContainer = findViewById(R.id.ad_view_container)
        adViewContainer?.let { AdHelper.setupAdContainer(it) }

        setupSystemBars()

        // The adapter gets a copy of whatever list exists now. On first start this is empty, and
        // the observers registered below deliver later changes.
        val currentList = viewModel.songListView.value?.toList() ?: emptyList()
        adapter = VoiceEffect(this, ArrayList(currentList))
        viewPager!!.adapter = adapter

        viewPager!!.registerOnPageChangeCallback(PickerSelectionCleared(this))

        // Every observer receives this activity and its own int, 0 to 3, one for each LiveData
        // stream.
        viewModel.songListView.observe(this, MusicPlayerObserver(this, 0))
        viewModel.currentIndexView.observe(this, MusicPlayerObserver(this, 1))
        viewModel.operationStatusView.observe(this, MusicPlayerObserver(this, 2))
        viewModel.messageEventsView.observe(this, MusicPlayerObserver(this, 3))

        // A non-empty list means the view model survived recreation. The pager is refreshed and
        // moved to the stored index without animation, and only when that index is valid and
        // differs from the current one.
        if (!viewModel.songListView.value.isNullOrEmpty()) {
            adapter!!.notifyDataSetChanged()
            val currentPosition = viewModel.currentIndexView.value
            if (currentPosition != null && currentPosition >= 0 && viewPager!!.currentItem != currentPosition) {
                viewPager!!.setCurrentItem(currentPosition, false)
            }
        } else {
            val intent = intent
            val extras = intent.extras
            // The return statements skip ad loading whenever the intent lacks extras or a
            // "musicList".
            if (extras == null) {
                finish()
                return
            }
            val position = extras.getInt("position", DEFAULT_INDEX)
            val musicList = extras.getSerializable("musicList") as ArrayList<MediaItem>?
            if (musicList == null) {
                finish()
                return
            }

            val playerViewModel = viewModel
            val currentIndex = playerViewModel.currentIndex
            playerViewModel.songList.value = musicList
            // An index outside the list falls back to 0. For example, position 7 with 5 songs
            // starts at song 0.
            if (position >= 0 && position < musicList.size) {
                currentIndex.value = position
            } else {
                currentIndex.value = 0
            }
            playerViewModel.playbackState.value = PlaybackState.IDLE
        }
        // Ads are skipped when running under Robolectric or when AppConstants.isRunning is false.
        if (!AppConstants.isRobolectric && AppConstants.isRunning) {
            adViewContainer!!.post { loadInterstitialAd() }
        }
    }

    /**
     * Dismissing a dialog that is still showing keeps its window from outliving the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView!!.destroy()
        }
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-check the WRITE_SETTINGS permission while a request is pending.
        if (pendingWriteSettings && Settings.System.canWrite(this)) {
            pendingWriteSettings = false
            viewModel.completeSetRingtoneOperation(true) 
        }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars are reapplied each time focus returns, because the system may show them again after
        // focus was lost.
        if (hasFocus) {
            setupSystemBars()
        }
    }

    fun showInterstitialAd() {
        // The counter is incremented before the check, so the first two calls show nothing. When
        // no ad is loaded, that turn only starts a load, and the next attempt comes three calls
        // later.
        interstitialShowCount++
        if (interstitialShowCount % 3 == 0) {
            if (interstitialAd != null) {
                interstitialAd!!.show(this)
            } else {
                Log.w("MusicPlayerActivity", "InterstitialAd requested to show but not loaded.")
                loadInterstitialAd()
            }
        }
    }

    fun setupSystemBars() {
        val contentView = findViewById<View>(android.R.id.content)
        val rootView = contentView ?: window.decorView
        val activityWindow: Window = window
        // Hide the status bar; it shows again transiently on swipe.
        val insetsController = WindowInsetsControllerCompat(activityWindow, rootView)
        insetsController.hide(WindowInsetsCompat.Type.statusBars())
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    fun loadInterstitialAd() {
        // Repeats the guard from onCreate so that calls from other paths also respect it. The load
        // result goes to InterstitialLoadCallback, created with this activity and 0.
        if (AppConstants.isRobolectric || !AppConstants.isRunning) return
        val adRequest = AdRequest.Builder().build()
        val adUnitId = getString(R.string.admob_download_interstitial_unit_id)
        InterstitialAd.load(this, adUnitId, adRequest, InterstitialLoadCallback(this, 0))
    }
}
