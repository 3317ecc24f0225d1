/*
 * Screen that shows the system ringtone, notification and alarm sounds, lets the user play each
 * one and pick a new one for it. onCreate binds the views, registers the result launchers, wires
 * the clicks, applies insets, loads a banner ad and starts the state collectors. An edit button
 * stores its type in selectedSource and opens a source dialog, and the picker result is handed to
 * the view model with that stored type. On each resume the sounds are reloaded, and a pending
 * selection reopens the dialog once write-settings access has been granted.
 */
package com.zalledex.ringtone.ui.systemsound

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalledex.ringtone.R
import app.ads.BaseActivity
import app.dispatch.AdHelper
import kotlinx.coroutines.launch
import app.contacts.ringtone.PickerDialogClickListener
import app.systemsound.RingtoneType
import app.systemsound.SystemSoundLoadingJob
import app.systemsound.SystemSoundViewModel

class SystemSoundManagerActivity : BaseActivity() {

    lateinit var coordinatorLayout: View
    private lateinit var appBarLayout: View
    private lateinit var toolbar: MaterialToolbar
    lateinit var permissionBanner: com.google.android.material.card.MaterialCardView
    private lateinit var btnGrantPermission: MaterialButton
    lateinit var progressBar: com.google.android.material.progressindicator.LinearProgressIndicator
    private lateinit var scrollView: NestedScrollView
    lateinit var adViewContainer: FrameLayout
    private var adView: AdView? = null

    private lateinit var tvSystemSettings: TextView
    lateinit var itemRingtone: View
    lateinit var itemNotification: View
    lateinit var itemAlarm: View

    /**
     * The viewModels() delegate scopes this view model to the activity, so pendingSelection and
     * the flows outlive configuration changes.
     */
    val viewModel: SystemSoundViewModel by viewModels()
    lateinit var pickerLauncher: ActivityResultLauncher<Intent>
    private lateinit var writeSettingsLauncher: ActivityResultLauncher<Intent>

    /**
     * Written by showSourceDialog and onResume and read by the picker callback; while it is null,
     * a picked URI is dropped.
     */
    private var selectedSource: RingtoneType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_sound_manager)
        initViews()
        setupToolbar()
        // Launchers must be registered here in onCreate, because registerForActivityResult throws
        // once the activity has reached STARTED.
        setupLaunchers()
        setupClickListeners()
        AdHelper.applyAppBarInsets(appBarLayout)
        AdHelper.applyContentInsets(permissionBanner)
        AdHelper.applyContentInsets(progressBar)
        AdHelper.applyContentInsets(scrollView)
        AdHelper.applyAdContainerInsets(adViewContainer)
        setupAds()
        observeState()
    }

    private fun initViews() {
        // The !! makes a layout missing one of these ids fail at once in onCreate rather than at a
        // later use.
        coordinatorLayout = findViewById(R.id.coordinator_layout)!!
        appBarLayout = findViewById(R.id.appbar_layout)!!
        toolbar = findViewById(R.id.toolbar)!!
        permissionBanner = findViewById(R.id.permission_banner)!!
        btnGrantPermission = findViewById(R.id.btn_grant_permission)!!
        progressBar = findViewById(R.id.progress_bar)!!
        scrollView = findViewById(R.id.scroll_view)!!
        adViewContainer = findViewById(R.id.ad_view_container)!!
        tvSystemSettings = findViewById(R.id.tv_system_settings)!!
        itemRingtone = findViewById(R.id.item_ringtone)!!
        itemNotification = findViewById(R.id.item_notification)!!
        itemAlarm = findViewById(R.id.item_alarm)!!
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
    }

    private fun setupLaunchers() {
        pickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // A URI in the result's data is used first, then the ringtone picker's
                // EXTRA_RINGTONE_PICKED_URI extra; with neither present, the result is ignored.
                val uri = result.data?.data
                    ?: result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                    ?: return@registerForActivityResult
                val type = selectedSource ?: return@registerForActivityResult
                viewModel.setRingtoneFromAppPicker(type, uri, contentResolver)
            }
        }

        // The result is ignored; after the settings page closes, onResume runs and checks
        // hasWriteSettings for any pending selection.
        writeSettingsLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { }
    }

    private fun setupClickListeners() {
        btnGrantPermission.setOnClickListener { requestWriteSettings() }
        tvSystemSettings.setOnClickListener { requestWriteSettings() }

        setupItem(itemRingtone, RingtoneType.RINGTONE)
        setupItem(itemNotification, RingtoneType.NOTIFICATION)
        setupItem(itemAlarm, RingtoneType.ALARM)
    }

    private fun setupItem(itemView: View, type: RingtoneType) {
        val icon = itemView.findViewById<ImageView>(R.id.iv_icon)!!
        val playButton = itemView.findViewById<ImageButton>(R.id.btn_play)!!
        val editButton = itemView.findViewById<ImageButton>(R.id.btn_edit)!!

        // The when is exhaustive over the three types, so adding a RingtoneType constant will not
        // compile until it gets an icon here.
        val iconRes = when (type) {
            RingtoneType.RINGTONE -> R.drawable.ic_phone
            RingtoneType.NOTIFICATION -> R.drawable.ic_notifications
            RingtoneType.ALARM -> R.drawable.ic_alarm
        }
        icon.setImageResource(iconRes)

        playButton.setOnClickListener { viewModel.playRingtone(type) }
        editButton.setOnClickListener { showSourceDialog(type) }
    }

    private fun setupAds() {
        adView = AdView(this)
        adView?.adUnitId = getString(R.string.ad_banner_unit_id)
        // Clearing first keeps exactly one AdView in the container.
        adViewContainer.removeAllViews()
        adViewContainer.addView(adView)
        adView?.let { adView ->
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val widthPixels = adViewContainer.width.toFloat()
            val density = outMetrics.density
            // The container has width 0 until layout, which has not happened in onCreate, so the
            // screen width is used instead; dividing by density gives dp, e.g. 1080 px / 2.75 =
            // 392.7, passed on as 392.
            var adWidth = (if (widthPixels == 0f) outMetrics.widthPixels.toFloat() else widthPixels) / density
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth.toInt())
            adView.setAdSize(adSize)
        }
        adView?.loadAd(AdRequest.Builder().build())
    }

    private fun observeState() {
        // Sound titles, play icons and the result snackbars are drawn by the collectors.
        lifecycleScope.launch { SystemSoundLoadingJob(this@SystemSoundManagerActivity, 1).start() }
        lifecycleScope.launch { SystemSoundLoadingJob(this@SystemSoundManagerActivity, 3).start() }
        lifecycleScope.launch {
            // The progress bar and the scroll view are never shown together: one is visible only
            // while isLoading is true, the other only while it is false.
            viewModel.uiState.collect { state ->
                progressBar.isVisible = state.isLoading
                scrollView.isVisible = !state.isLoading
            }
        }
        lifecycleScope.launch {
            viewModel.hasPermission.collect { granted ->
                permissionBanner.isVisible = !granted
            }
        }
    }

    private fun showSourceDialog(type: RingtoneType) {
        // Stored before the dialog opens so that the picker callback later knows which sound type
        // the chosen URI belongs to.
        selectedSource = type
        val options = arrayOf(
            getString(R.string.picker_option_app),
            getString(R.string.picker_option_system)
        )
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.select_ringtone_source)
            .setItems(options, PickerDialogClickListener(4, this, type))
            .setNegativeButton(R.string.btn_cancel, null)
            .let { showDialog(it, "SystemSoundManagerAct") }
    }

    /**
     * Opens the system page where the user grants this package permission to modify system
     * settings.
     */
    fun requestWriteSettings() {
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
            data = Uri.parse("package:$packageName")
        }
        writeSettingsLauncher.launch(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The AdView is released together with the activity; it is paused and resumed with it in
        // onPause and onResume.
        adView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        // Runs on every resume, so the titles are refreshed after returning from a picker or from
        // the settings page.
        viewModel.loadRingtones()
        val sel = viewModel.pendingSelection
        if (sel != null) {
            // The selection is cleared before the permission check, so it reopens the dialog at
            // most once and is discarded if access is still missing.
            viewModel.pendingSelection = null
            if (viewModel.hasWriteSettings()) {
                selectedSource = sel.source
                showSourceDialog(sel.source)
            }
        }
    }

}
