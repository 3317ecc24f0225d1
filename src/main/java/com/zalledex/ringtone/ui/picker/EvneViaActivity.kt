/*
 * Runs the music library screen. An EvneViaViewModel holds the tracks, a MediaPlayerController
 * previews them, and ten result launchers plus a PermissionHelper report back through
 * EvneViaCallbacks instances told apart by a kind number. onCreate must go in order: layout and
 * Binding, launchers, view model and hidden folders, player, list adapter with swipe and context
 * menu, tabs, then the PagingModeTask coroutines. Rows are drawn either by MusicSelectAdapter
 * through renderState or, after enablePaging, by a paging adapter with a load-state footer;
 * showingContacts says which. Storage access gates loading and is re-checked on resume. Ads wait
 * for the consent request, and setting a default sound may first wait for WRITE_SETTINGS.
 */
package com.zalledex.ringtone.ui.picker

import android.content.ContentValues
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Log
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.BaseActivity
import app.media.data.MusicRepository
import app.permission.PermissionHelper
import app.permission.PermissionType
import app.picker.CallbackAdapter
import app.picker.ConfirmDeleteTask
import app.picker.EvneViaAction
import app.picker.EvneViaCallbacks
import app.picker.EvneViaController
import app.picker.EvneViaRunnable
import app.picker.EvneViaStoreProvider
import app.picker.EvneViaTabListener
import app.picker.EvneViaUiState
import app.picker.EvneViaViewModel
import app.picker.EvneViaViewModelFactory
import app.picker.LoadStateAdapter
import app.picker.MaterialMusicSelectAdapter
import app.picker.MediaPlayerController
import app.picker.MusicSelectAdapter
import app.picker.PagingModeTask
import app.picker.PausedState
import app.picker.PickerClickListener
import app.picker.PlayStarted
import app.picker.PlaySuccess
import app.picker.PlaybackCommand
import app.picker.SetRingtoneTask
import app.picker.SnackbarMessage
import app.ringtone.AppConstants
import app.ringtone.AppUtils
import app.ringtone.MusicDatabaseHelper
import app.ringtone.ThemeManager
import app.ringtone.player.InterstitialLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalledex.ringtone.AdvanceSetting
import com.zalledex.ringtone.ChooseContactActivity
import com.zalledex.ringtone.MyApplication
import com.zalledex.ringtone.R
import com.zalledex.ringtone.util.EditTagActivity
import com.zalledex.ringtone.widget.fastscroller.FastScrollRecyclerView
import kotlinx.coroutines.launch
import model.ContactFilterParams
import model.ContactItem

/**
 * The main screen: the music library with tabs (all / created / downloaded), search and sort, a
 * tap to preview, a swipe right or the row menu to edit, delete, set as default, assign to a
 * contact or share, and an options menu that opens the app's other screens.
 */
class EvneViaActivity : BaseActivity() {

    /** The views of activity_music_picker the picker's helpers use. */
    class Binding(activity: EvneViaActivity) {
        /**
         * Each lookup runs when Binding is constructed, so it must come after setContentView.
         * requireViewById throws instead of returning null when an id is missing from the layout.
         */
        val toolbar: Toolbar = activity.requireViewById<Toolbar>(R.id.toolbar)
        val appBar: AppBarLayout = activity.requireViewById<AppBarLayout>(R.id.appbar_layout)
        val tabLayout: TabLayout = activity.requireViewById<TabLayout>(R.id.tab_layout)
        val progressBar: ProgressBar = activity.requireViewById<ProgressBar>(R.id.progress_bar)
        val emptyView: View = activity.requireViewById<View>(R.id.empty_view)
        val emptyText: TextView = activity.requireViewById<TextView>(R.id.empty_text)
        val retryButton: Button = activity.requireViewById<Button>(R.id.retry_button)
        val grantButton: Button = activity.requireViewById<Button>(R.id.grant_button)
        val recyclerView: FastScrollRecyclerView = activity.requireViewById<FastScrollRecyclerView>(R.id.recycler_view)
        val adContainer: FrameLayout = activity.requireViewById<FrameLayout>(R.id.ad_view_container)
    }

    /**
     * Obtained at once in onCreate through ViewModelLazy, before loadHiddenFolders needs it.
     */
    lateinit var viewModel: EvneViaViewModel
    lateinit var binding: Binding
    /**
     * The plain list adapter. It stays in place after paging starts, because enablePaging copies
     * its searchQuery and renderState then returns early.
     */
    lateinit var musicAdapter: MusicSelectAdapter
    /** The paging adapter, set once paged mode is on. */
    @JvmField var contactAdapter: MaterialMusicSelectAdapter? = null
    /** True while the paging adapter (not the plain list) is on screen. */
    @JvmField var showingContacts: Boolean = false
    /** The row whose context menu is open. */
    @JvmField var selectedItem: ContactFilterParams? = null
    lateinit var mediaPlayerController: MediaPlayerController
    lateinit var permissionHelper: PermissionHelper
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Set in onCreate just before the consent update is requested.
     */
    lateinit var consentInformation: ConsentInformation
    @JvmField var interstitialAd: InterstitialAd? = null
    @JvmField var adView: AdView? = null

    // Result launchers; the EvneViaCallbacks kind says what each result does.
    lateinit var editorLauncher: ActivityResultLauncher<Intent>
    /**
     * The only launcher built on StartIntentSenderForResult, for requests that arrive as an
     * IntentSender rather than an Intent; its results go to EvneViaCallbacks kind 3.
     */
    lateinit var deleteLauncher: ActivityResultLauncher<IntentSenderRequest>
    lateinit var recorderLauncher: ActivityResultLauncher<Intent>
    lateinit var ttsLauncher: ActivityResultLauncher<Intent>
    lateinit var fileLauncher: ActivityResultLauncher<Intent>
    lateinit var toolLauncher: ActivityResultLauncher<Intent>
    lateinit var scanLauncher: ActivityResultLauncher<Intent>
    lateinit var themeLauncher: ActivityResultLauncher<Intent>
    lateinit var settingsLauncher: ActivityResultLauncher<Intent>
    lateinit var contactLauncher: ActivityResultLauncher<Intent>

    /**
     * Cached grant state. onResume compares it with a fresh check to tell a first grant from an
     * existing one.
     */
    @JvmField var storagePermissionGranted = false
    /**
     * Forces the storage re-check in onResume even when access is already cached as granted;
     * onResume clears it.
     */
    @JvmField var pendingReturnFromSettings = false
    /**
     * Cleared by onPagingModeResolved, once it is settled whether the list is paged.
     */
    @JvmField var suppressStateUpdates = false
    /**
     * True from onCreate until the start of onDestroy; once false, loadBannerAd does nothing.
     */
    @JvmField var isActivityAlive = false
    @JvmField var returnFromSettingsDepth = 0L
    /**
     * Set together with pendingRingtoneType by setAsDefault when WRITE_SETTINGS is missing; a
     * second request overwrites the first.
     */
    @JvmField var pendingRingtoneItem: ContactFilterParams? = null
    /** RingtoneManager.TYPE_* waiting for the write-settings grant; -1 = none. */
    @JvmField var pendingRingtoneType = -1
    @JvmField var colorPalette: String = ""
    @JvmField var colorScheme = 0
    @JvmField var colorIndex = 0
    /**
     * These record the scroll position and the pixel offset of the first visible row in onPause;
     * NO_POSITION / -1 means nothing has been recorded yet.
     */
    @JvmField var savedFirstVisiblePosition = RecyclerView.NO_POSITION
    @JvmField var savedFirstVisibleOffset = 0
    @JvmField var pendingScrollPosition = -1
    @JvmField var pendingScrollOffset = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_picker)
        binding = Binding(this)
        isActivityAlive = true
        setSupportActionBar(binding.toolbar)
        setupAppBar(binding.toolbar, binding.appBar)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // The theme in force now, so a changed theme can be told on return from its screen.
        colorPalette = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
            .getString("color_palette_preference", ThemeManager.getDefaultPaletteValue()) ?: ThemeManager.getDefaultPaletteValue()
        // The palette falls back to the default both when the key is absent and when getString
        // gives null.
        colorScheme = AppConstants.themeMode
        colorIndex = ThemeManager.getCustomColor(this)

        // Every launcher is registered here, before the activity is started, as
        // registerForActivityResult requires. The second argument's kind number (0–9) decides what
        // each result does, e.g. 8 for the editor and 9 for the voice changer.
        editorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EvneViaCallbacks(this, 8))
        recorderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EvneViaCallbacks(this, 0))
        ttsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EvneViaCallbacks(this, 1))
        fileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EvneViaCallbacks(this, 2))
        deleteLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(), EvneViaCallbacks(this, 3))
        scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EvneViaCallbacks(this, 4))
        themeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EvneViaCallbacks(this, 5))
        settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EvneViaCallbacks(this, 6))
        contactLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EvneViaCallbacks(this, 7))
        toolLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), EvneViaCallbacks(this, 9))
        // Permission outcomes go to an EvneViaCallbacks of kind 0.
        permissionHelper = PermissionHelper(this, EvneViaCallbacks(this, 0))

        // The repository reads and writes through a MusicDatabaseHelper for this activity.
        val repository = MusicRepository(this, MusicDatabaseHelper(this))
        // ViewModelLazy is given a store, a factory and creation-extras producers directly;
        // reading .value creates the view model now, or returns the stored one.
        viewModel = ViewModelLazy(
            EvneViaViewModel::class,
            { EvneViaStoreProvider(this, 0).invoke() as ViewModelStore },
            { EvneViaViewModelFactory(repository) },
            { EvneViaStoreProvider(this, 1).invoke() as CreationExtras }
        ).value
        loadHiddenFolders()

        // The controller runs in lifecycleScope, and playback position updates go to EvneViaAction
        // kind 0.
        mediaPlayerController = MediaPlayerController(this, lifecycleScope)
        mediaPlayerController.positionListener = EvneViaAction(this, 0)

        // Row callbacks are EvneViaAction kinds 1, 2 and 3; the paging adapter in enablePaging
        // uses kinds 4, 5 and 6 in the same slots.
        musicAdapter = MusicSelectAdapter(EvneViaAction(this, 1), EvneViaAction(this, 2), EvneViaAction(this, 3))
        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = musicAdapter
        // A swipe goes through EvneViaController with EvneViaAction kind 7. registerForContextMenu
        // lets a long press open the row menu, which onCreateContextMenu builds from selectedItem.
        ItemTouchHelper(EvneViaController(this, EvneViaAction(this, 7))).attachToRecyclerView(recyclerView)
        registerForContextMenu(recyclerView)

        val tabs = binding.tabLayout
        // Tab positions 0, 1 and 2 are all, created and downloaded, in that order.
        tabs.addTab(tabs.newTab().setText(R.string.picker_tab_all))
        tabs.addTab(tabs.newTab().setText(R.string.picker_tab_created))
        tabs.addTab(tabs.newTab().setText(R.string.picker_tab_downloaded))
        tabs.addOnTabSelectedListener(EvneViaTabListener(this))

        // Retry is PickerClickListener kind 1 and grant is kind 0.
        binding.retryButton.setOnClickListener(PickerClickListener(this, 1))
        binding.grantButton.setOnClickListener(PickerClickListener(this, 0))

        // These three tasks start whatever the permission state is. Kind 0 starts only once
        // storage access is held, here or on the first grant in onResume.
        lifecycleScope.launch { PagingModeTask(this@EvneViaActivity, 2).run() }
        lifecycleScope.launch { PagingModeTask(this@EvneViaActivity, 4).run() }
        lifecycleScope.launch { PagingModeTask(this@EvneViaActivity, 6).run() }

        if (permissionHelper.isGranted(PermissionType.STORAGE)) {
            storagePermissionGranted = true
            hideEmptyState()
            lifecycleScope.launch { PagingModeTask(this@EvneViaActivity, 0).run() }
        } else {
            showPermissionDenied()
            permissionHelper.requestPermission(PermissionType.STORAGE)
        }

        // Ads wait for the consent answer.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // Stays true until loadAdsIfConsented clears it. The same EvneViaCallbacks kind 0 is
        // passed as both the success and the failure listener.
        AppConstants.adsConsentPending = true
        consentInformation.requestConsentInfoUpdate(
            this,
            ConsentRequestParameters.Builder().build(),
            EvneViaCallbacks(this, 0),
            EvneViaCallbacks(this, 0)
        )
        // EvneViaRunnable kind 2 runs on the main looper 500 ms after onCreate.
        Handler(Looper.getMainLooper()).postDelayed(EvneViaRunnable(this, 2), 500L)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.music_picker_options, menu)
        // A missing search item gives null, and search is left unwired.
        val searchView = menu.findItem(R.id.action_search)?.actionView as SearchView?
        searchView?.setOnQueryTextListener(CallbackAdapter(this, 0))
        return true
    }

    /**
     * Screens are started by class name, so a name with no matching activity throws
     * ActivityNotFoundException. It becomes a toast, and the item still counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = try {
        openMenuScreen(item)
    } catch (e: android.content.ActivityNotFoundException) {
        Log.e("EvneViaActivity", "Screen not available", e)
        android.widget.Toast.makeText(this, R.string.error_app_internal, android.widget.Toast.LENGTH_SHORT).show()
        true
    }

    private fun openMenuScreen(item: MenuItem): Boolean {
        when (item.itemId) {
            // Sort items only change the view model's sort type; the new order arrives through its
            // state.
            R.id.sort_title -> viewModel.setSortType(SnackbarMessage.TITLE)
            R.id.sort_album -> viewModel.setSortType(SnackbarMessage.ALBUM)
            R.id.sort_artist -> viewModel.setSortType(SnackbarMessage.ARTIST)
            R.id.sort_duration -> viewModel.setSortType(SnackbarMessage.DURATION)
            // Items opened through a launcher get their result handled by that launcher's kind;
            // those opened with startActivity get none. Scan and hidden folders share scanLauncher
            // (kind 4), and theme and color share themeLauncher (kind 5).
            R.id.action_record -> recorderLauncher.launch(screen("com.zalledex.ringtone.myrecorder.SoundRecorder"))
            R.id.action_tts -> ttsLauncher.launch(screen("com.zalledex.ringtone.tts.TextToSpeechActivity"))
            R.id.action_voice_changer -> toolLauncher.launch(screen("com.zalledex.ringtone.voicechanger.VoiceChangerActivity"))
            R.id.action_browse_files -> fileLauncher.launch(screen("com.zalledex.ringtone.filebrowser.AndroidFileBrowser"))
            R.id.action_online -> startActivity(screen("com.zalledex.ringtone.download.ImageGridActivity"))
            R.id.action_contacts -> startActivity(screen("com.zalledex.ringtone.ContactManager"))
            R.id.action_contact_manager -> startActivity(screen("com.zalledex.ringtone.ui.contact.ContactManagerActivity"))
            R.id.action_system_sounds -> startActivity(screen("com.zalledex.ringtone.ui.systemsound.SystemSoundManagerActivity"))
            R.id.action_scan -> scanLauncher.launch(screen("com.zalledex.ringtone.util.ScanMusic"))
            R.id.action_hidden_folders -> scanLauncher.launch(screen("com.zalledex.ringtone.filebrowser.HiddenFolderList"))
            R.id.action_theme -> themeLauncher.launch(screen("com.zalledex.ringtone.util.ThemeSelectorActivity"))
            R.id.action_color -> themeLauncher.launch(screen("com.zalledex.ringtone.util.ColorPickerActivity"))
            R.id.action_settings -> settingsLauncher.launch(screen("com.zalledex.ringtone.util.SettingsActivity"))
            R.id.action_recommend -> startActivity(screen("com.zalledex.ringtone.util.AppRecommendActivity"))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The class name is resolved in this app's own package.
     */
    private fun screen(className: String): Intent = Intent().setClassName(this, className)

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // With no row selected, only the views' default items are shown: no header and no track
        // menu.
        val item = selectedItem ?: return
        menu.setHeaderTitle(item.title)
        menuInflater.inflate(R.menu.music_picker_item, menu)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // If the row is gone by the time an item is picked, the choice falls through to super.
        val track = selectedItem ?: return super.onContextItemSelected(item)
        when (item.itemId) {
            R.id.item_edit -> editRingtone(track)
            // Deletion goes through ConfirmDeleteTask in a coroutine rather than deleting at once.
            R.id.item_delete -> lifecycleScope.launch { ConfirmDeleteTask(this@EvneViaActivity, track).run() }
            R.id.item_set_ringtone -> setAsDefault(track, RingtoneManager.TYPE_RINGTONE)
            R.id.item_set_notification -> setAsDefault(track, RingtoneManager.TYPE_NOTIFICATION)
            R.id.item_set_alarm -> setAsDefault(track, RingtoneManager.TYPE_ALARM)
            // ChooseContactActivity gets the track as a MediaStore URI or a file: URI, via
            // trackUri; its result goes to kind 7.
            R.id.item_assign_contact -> contactLauncher.launch(
                Intent(this, ChooseContactActivity::class.java).setData(trackUri(track))
            )
            // Shares the file at track.path, using the title in the subject and in the message
            // text.
            R.id.item_share -> AppUtils.shareFileByEmail(this, track.title, getString(R.string.picker_share_text, track.title), track.path)
            // An OK result from the tag editor or re-classify (as from the scan) reloads the list on return.
            R.id.item_edit_tag -> scanLauncher.launch(
                // The editor reads a non-content URI as a plain path, takes "type" as the file's
                // extension, and records the edit in MusicID3 when no "artistID" is passed.
                Intent(this, EditTagActivity::class.java).setData(track.uri ?: Uri.parse(track.path))
                    .putExtra("id", track.id)
                    .putExtra("title", track.title)
                    .putExtra("artist", track.artist)
                    .putExtra("album", track.album)
                    .putExtra("type", track.path.substringAfterLast('.', "").lowercase())
                    .putExtra("duration", track.duration.toString())
                    .putExtra("size", track.fileSize.toString())
                    .putExtra("pos", track.trackNumber)
                    .apply { if (!track.isId3) putExtra("artistID", track.artistId) }
            )
            // ID3-based tracks are sent with id -1 rather than their own id.
            R.id.item_advanced -> scanLauncher.launch(
                Intent(this, AdvanceSetting::class.java).setData(trackUri(track))
                    .putExtra("type", trackType(track))
                    .putExtra("title", track.title)
                    .putExtra("id", if (track.isId3) -1L else track.id)
            )
            else -> return super.onContextItemSelected(item)
        }
        return true
    }

    /** AdvanceSetting's type codes: 1 music, 2 ringtone, 3 notification, 4 alarm. */
    private fun trackType(track: ContactFilterParams): Int = when {
        // The checks run in order, so a track flagged both ringtone and alarm gets 2.
        track.isRingtone -> 2
        track.isNotification -> 3
        track.isAlarm -> 4
        else -> 1
    }

    private fun trackUri(track: ContactFilterParams): Uri = track.uri ?: Uri.fromFile(java.io.File(track.path))

    /** Sets the track as the default sound of the type, asking for WRITE_SETTINGS first. */
    fun setAsDefault(track: ContactFilterParams, type: Int) {
        // Writing system sound settings needs WRITE_SETTINGS, which Settings.System.canWrite
        // reports.
        if (Settings.System.canWrite(this)) {
            lifecycleScope.launch { SetRingtoneTask(type, this@EvneViaActivity, track).run() }
        } else {
            // The track and type are kept so the change can be carried out after the grant.
            pendingRingtoneItem = track
            pendingRingtoneType = type
            permissionHelper.requestPermission(PermissionType.WRITE_SETTINGS)
        }
    }

    /** Tap on a row: a new track is prepared and played, the current one pauses or resumes. */
    fun handleItemClick(item: ContactFilterParams) {
        // Only the started, paused and success states carry a track id. Any other state gives
        // null, so the tap always prepares the tapped track.
        val currentId = when (val state = mediaPlayerController.publicState.value) {
            is PlayStarted -> state.musicId
            is PausedState -> state.musicId
            is PlaySuccess -> state.musicId
            else -> null
        }
        lifecycleScope.launch {
            // A tap on the track already loaded, e.g. id 42 while 42 is paused, sends
            // PlaybackCommand kind 1 instead of preparing it again.
            if (currentId == item.id) {
                PlaybackCommand(1, mediaPlayerController).invoke()
            } else {
                mediaPlayerController.prepare(item)
            }
        }
    }

    /** Opens the track in the editor. */
    fun editRingtone(item: ContactFilterParams) {
        try {
            // The intent names the editor's class, so it does not go through a chooser. A failure
            // to start it is logged and shown as a toast, not thrown.
            val intent = Intent("android.intent.action.EDIT").apply {
                setDataAndType(item.uri ?: Uri.parse(item.path), "audio/*")
                putExtra("was_get_content_intent", false)
                putExtra("file_path", item.path)
                setClassName("com.zalledex.ringtone", "com.zalledex.ringtone.RingdroidEditActivity")
            }
            editorLauncher.launch(intent)
        } catch (e: Exception) {
            Log.e("EvneViaActivity", "Failed to start editor", e)
            android.widget.Toast.makeText(this, R.string.error_app_internal, android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /** Shows the list state: rows, spinner while the first load runs, or the empty text. */
    fun renderState(state: EvneViaUiState) {
        // In paged mode the plain adapter's state is ignored entirely.
        if (showingContacts) return
        // The list is submitted before the permission check, so the adapter holds the rows even
        // while the denied message is shown.
        musicAdapter.submitList(state.musicList)
        if (!storagePermissionGranted) {
            showPermissionDenied()
            return
        }
        binding.grantButton.visibility = View.GONE
        binding.retryButton.visibility = View.GONE
        // With no rows and still loading, the spinner shows over the (empty) list. With no rows
        // and loading done, the "noMusic" text shows and the list is hidden.
        if (state.musicList.isEmpty()) {
            binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            binding.emptyView.visibility = if (state.isLoading) View.GONE else View.VISIBLE
            binding.emptyText.text = getString(R.string.noMusic)
            binding.recyclerView.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        } else {
            binding.progressBar.visibility = View.GONE
            binding.emptyView.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Leaves progressBar and retryButton as they are.
     */
    fun hideEmptyState() {
        binding.emptyView.visibility = View.GONE
        binding.grantButton.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE
    }

    fun showPermissionDenied() {
        binding.progressBar.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
        binding.emptyText.text = getString(R.string.permission_storage_required_text)
        binding.retryButton.visibility = View.GONE
        binding.grantButton.visibility = View.VISIBLE
    }

    /** Switches the list to the paging adapter with its load-state footer. */
    fun enablePaging() {
        // The search query is carried over so the paged list starts with the same filter.
        val adapter = MaterialMusicSelectAdapter(EvneViaAction(this, 4), EvneViaAction(this, 5), EvneViaAction(this, 6))
        adapter.searchQuery = musicAdapter.searchQuery
        contactAdapter = adapter
        showingContacts = true
        val footer = LoadStateAdapter { adapter.retry() }
        // The footer shows only the append (next page) state and is redrawn only when that state
        // changes.
        adapter.addLoadStateListener {
            if (footer.loadState != it.append) {
                footer.loadState = it.append
                footer.notifyDataSetChanged()
            }
        }
        // ConcatAdapter puts the footer after the last row.
        binding.recyclerView.adapter = ConcatAdapter(adapter, footer)
        lifecycleScope.launch { PagingModeTask(this@EvneViaActivity, 7).run() }
        lifecycleScope.launch { PagingModeTask(this@EvneViaActivity, 10).run() }
    }

    /** Paged or not, the mode is settled: the first state is shown. */
    fun onPagingModeResolved() {
        // Only the plain list is drawn here; the paging adapter gets its rows from the tasks
        // started in enablePaging.
        suppressStateUpdates = false
        if (!showingContacts) {
            renderState(viewModel.uiState.value)
        }
    }

    /**
     * Null map values are skipped, and the others are stored as strings. If the map cannot be
     * read, the error is logged and an empty set is still passed, so the view model always
     * receives one.
     */
    private fun loadHiddenFolders() {
        val folders = HashSet<String>()
        try {
            for (value in AppUtils.loadFolderMap(this).values) {
                if (value != null) folders.add(value.toString())
            }
        } catch (e: Exception) {
            Log.w("EvneViaActivity", "Cannot read hidden folders", e)
        }
        viewModel.setHiddenFolders(folders)
    }

    fun loadBannerAd() {
        // Nothing is loaded once the screen is destroyed, for ad-free purchases, or without
        // consent.
        if (!isActivityAlive || MyApplication.instance?.purchases?.isAdFree() == true || !AppConstants.adsAllowed) return
        val view = AdView(this)
        view.setAdUnitId(getString(R.string.ad_banner_unit_id))
        view.setAdSize(AdSize.BANNER)
        // Removing earlier views first keeps at most one banner in the container.
        binding.adContainer.removeAllViews()
        binding.adContainer.addView(view)
        adView = view
        view.loadAd(AdRequest.Builder().build())
    }

    fun loadInterstitialAd() {
        if (MyApplication.instance?.purchases?.isAdFree() == true || !AppConstants.adsAllowed) return
        InterstitialAd.load(
            this,
            getString(R.string.admob_download_interstitial_unit_id),
            AdRequest.Builder().build(),
            InterstitialLoadCallback(this, 1)
        )
    }

    /** Consent given (or not needed): ads may load; the banner follows via EvneViaRunnable. */
    fun loadAdsIfConsented() {
        // Clears the pending flag and stores consent before the interstitial is requested.
        AppConstants.adsConsentPending = false
        saveUserConsent(true)
        loadInterstitialAd()
    }

    fun saveUserConsent(consent: Boolean) {
        AppConstants.adsAllowed = consent
        // The in-memory flag changes at once; apply() writes "user_consent" to storage in the
        // background.
        getSharedPreferences("app_prefs", MODE_PRIVATE).edit().putBoolean("user_consent", consent).apply()
    }

    fun deleteMusic(item: ContactFilterParams, contacts: Any?) {
        viewModel.deleteTrack(item)
    }

    /** Clears the ringtone of the contacts that use the track, then deletes the track. */
    fun handleSelection(item: ContactFilterParams, contacts: List<*>) {
        // Entries that are not ContactItem are skipped.
        for (any in contacts) {
            val contact = any as? ContactItem ?: continue
            try {
                val values = ContentValues()
                values.putNull(ContactsContract.Contacts.CUSTOM_RINGTONE)
                // Setting CUSTOM_RINGTONE to null on the contact row by _ID puts the contact back
                // on the default ringtone. A failure is logged, and the loop goes on to the next
                // contact.
                contentResolver.update(
                    ContactsContract.Contacts.CONTENT_URI, values,
                    ContactsContract.Contacts._ID + " = ?", arrayOf(contact.id.toString())
                )
            } catch (e: Exception) {
                Log.w("EvneViaActivity", "Cannot reset contact ringtone", e)
            }
        }
        // The track is deleted even if some contact updates failed.
        deleteMusic(item, contacts)
    }

    override fun onPause() {
        super.onPause()
        val layoutManager = binding.recyclerView.layoutManager as? LinearLayoutManager
        if (layoutManager != null) {
            val position = layoutManager.findFirstVisibleItemPosition()
            savedFirstVisiblePosition = position
            // The top of the first visible row is negative when it is partly scrolled off. With an
            // empty list the position is NO_POSITION, no view is found, and the offset is 0.
            savedFirstVisibleOffset = layoutManager.findViewByPosition(position)?.top ?: 0
            pendingScrollPosition = position
            pendingScrollOffset = savedFirstVisibleOffset
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted, so it runs once the list has been laid out again after resuming.
        binding.recyclerView.post(EvneViaRunnable(this, 4))
        // Back from a screen that may have changed the library or the permission.
        if (pendingReturnFromSettings || !storagePermissionGranted) {
            pendingReturnFromSettings = false
            if (permissionHelper.isGranted(PermissionType.STORAGE)) {
                // Tells a first grant (false before) from an already-held one, so the kind 0 task
                // runs only once, as in onCreate.
                val firstGrant = !storagePermissionGranted
                storagePermissionGranted = true
                hideEmptyState()
                loadHiddenFolders()
                viewModel.refresh()
                if (firstGrant) lifecycleScope.launch { PagingModeTask(this@EvneViaActivity, 0).run() }
            }
        }
    }

    override fun onDestroy() {
        // Cleared first so a late loadBannerAd call does nothing.
        isActivityAlive = false
        adView?.destroy()
        val controller = mediaPlayerController
        // Launched in the application's scope, because lifecycleScope is cancelled as the activity
        // is destroyed; PlaybackCommand kind 0 still runs after that.
        MyApplication.instance?.scope?.launch { PlaybackCommand(0, controller).invoke() }
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun showDeleteMusicDialog(activity: EvneViaActivity, item: ContactFilterParams) {
            // Confirming runs PickerDialogClickListener kind 3 for the track.
            val builder = activity.createDialogBuilder()
                .setTitle(R.string.picker_delete_title)
                .setMessage(activity.getString(R.string.picker_delete_message, item.title))
                .setPositiveButton(R.string.delete_ok_button, app.contacts.ringtone.PickerDialogClickListener(3, activity, item))
                .setNegativeButton(R.string.delete_cancel_button, null)
            activity.showDialog(builder, "EvneViaActivity")
        }

        @JvmStatic
        fun showContactsDeleteWarning(activity: EvneViaActivity, item: ContactFilterParams, contacts: List<ContactItem>) {
            // Names are joined with ", ", e.g. "Ann, Bob", for the warning text.
            val names = contacts.joinToString(", ") { it.name }
            val builder = activity.createDialogBuilder()
                .setTitle(R.string.picker_delete_title)
                .setMessage(activity.getString(R.string.picker_delete_contacts_message, item.title, names))
                .setPositiveButton(R.string.delete_ok_button, app.listeners.DialogClickListener(activity, item, contacts, 2))
                .setNeutralButton(R.string.picker_open_contact_manager, app.contacts.ringtone.ActionClickListener(activity, 2))
                .setNegativeButton(R.string.delete_cancel_button, null)
            activity.showDialog(builder, "EvneViaActivity")
        }

        /**
         * The contacts whose custom ringtone is the track: by its file path, or by its MediaStore
         * id for tracks that have one.
         */
        @JvmStatic
        fun findBoundContacts(contacts: List<ContactItem>, track: ContactFilterParams): List<ContactItem> {
            // Say the path is /sdcard/a.mp3 and the id is 42. A contact whose ringtone decodes to
            // text containing that path matches, ignoring case. So does one ending in "/42" or
            // containing "/42?", unless the track is pathOnly; ".../420" does not match.
            val path = track.path
            val id = track.id.toString()
            val result = ArrayList<ContactItem>()
            for (contact in contacts) {
                // Contacts with no custom ringtone are skipped.
                val ringtone = contact.customRingtone ?: continue
                // Decoding turns escapes such as %2F back into "/", so an encoded path can still
                // match the plain path.
                val decoded = Uri.decode(ringtone)
                if (decoded.contains(path, ignoreCase = true) ||
                    !track.pathOnly && (ringtone.endsWith("/$id") || ringtone.contains("/$id?"))
                ) {
                    result.add(contact)
                }
            }
            return result
        }
    }
}
