/*
 * Lets the user pick one ringtone from a sectioned list loaded off the main thread, and returns
 * its URI through the standard ringtone-picker result extra. allRingtones holds the full loaded
 * list of headers and ringtones, searchText holds the query, and filterRingtones rebuilds the
 * shown list from both whenever either changes. Selecting a ringtone, back, onPause, onDestroy and
 * onPlaybackComplete all go through releasePlayer. releasePlayer frees any MediaPlayer and clears
 * the adapter's playing mark.
 */
package com.zalledex.ringtone.ui.contact

import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contacts.ringtone.RingtoneAdapter
import app.contacts.ringtone.RingtoneClickHandler
import app.contacts.ringtone.HeaderItem
import app.contacts.ringtone.Ringtone2
import app.contacts.ringtone.RingtoneItem
import app.contacts.ringtone.RingtoneLoader
import app.ads.BaseActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.zalledex.ringtone.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ringtone.MusicDatabaseHelper
import java.util.Locale

class RingtonePickerActivity : BaseActivity() {
    lateinit var ringtoneManager: MusicDatabaseHelper
    private lateinit var recyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    private lateinit var emptyView: TextView
    private lateinit var toolbar: MaterialToolbar
    private lateinit var appBarLayout: AppBarLayout
    private lateinit var adViewContainer: FrameLayout
    private lateinit var coordinatorLayout: View

    /**
     * The adapter is built at construction and its listeners capture this activity. Selecting a
     * ringtone stops any preview first, then sets the result URI and finishes.
     */
    val ringtoneAdapter: RingtoneAdapter = RingtoneAdapter(
        onSelectListener = { ringtone ->
            releasePlayer()
            setResult(
                RESULT_OK,
                Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(ringtone.uri))
            )
            finish()
        },
        // The preview, with its completion and error listeners.
        onPlayListener = RingtoneClickHandler(this, 1)
    )

    /**
     * releasePlayer resets mediaPlayer and playingUri to null together.
     */
    var mediaPlayer: MediaPlayer? = null
    var playingUri: String? = null
    var allRingtones: List<RingtoneItem> = emptyList()
    var searchText: String = ""
    private var adView: AdView? = null

    // Keeps each matching ringtone under its section header
    fun filterRingtones() {
        // An empty query shows the whole loaded list unchanged, headers included.
        val filteredList = if (searchText.isEmpty()) {
            allRingtones
        } else {
            val query = searchText.lowercase(Locale.ROOT)
            val result = ArrayList<RingtoneItem>()
            // Each header is added at most once, by title, and only when at least one ringtone
            // under it matches. A ringtone before any header is added without one. For example,
            // [A, Bell, Chime, B, Big Bell] with query "bell" gives [A, Bell, B, Big Bell], and
            // "chime" gives [A, Chime].
            val addedHeaders = LinkedHashSet<String>()
            var currentHeader: HeaderItem? = null

            for (item in allRingtones) {
                when (item) {
                    is HeaderItem -> currentHeader = item

                    is Ringtone2 -> {
                        // Both title and query are lowered with Locale.ROOT, so the plain contains
                        // below matches regardless of case and of the device language.
                        val title = item.title.lowercase(Locale.ROOT)

                        if (title.contains(query, ignoreCase = false)) {
                            val header = currentHeader
                            if (header != null) {
                                // A later header whose title was already added is skipped, so its
                                // matches are listed without a header of their own.
                                if (!addedHeaders.contains(header.title)) {
                                    result.add(header)
                                    addedHeaders.add(header.title)
                                }
                            }
                            result.add(item)
                        }
                    }
                }
            }

            result
        }

        // Before the load finishes allRingtones is empty, so a search typed then shows the empty
        // message. On an empty result the adapter keeps its previous items behind the hidden
        // RecyclerView.
        if (filteredList.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            emptyView.text = getString(R.string.no_ringtones_found)
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            ringtoneAdapter.submitList(filteredList)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_ringtone_picker)

        ringtoneManager = MusicDatabaseHelper(this)

        // Initialize views
        coordinatorLayout = findViewById(R.id.coordinator_layout)!!
        // Each lookup uses !!, so a layout missing any of these ids fails here at startup.
        appBarLayout = findViewById(R.id.appbar_layout)!!
        toolbar = findViewById(R.id.toolbar)!!
        recyclerView = findViewById(R.id.rv_ringtones)!!
        progressBar = findViewById(R.id.progress_bar)!!
        emptyView = findViewById(R.id.tv_empty)!!
        adViewContainer = findViewById(R.id.ad_view_container)!!

        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.select_ringtone)
        }

        toolbar.setNavigationOnClickListener { finish() }

        // Handle system bar insets for edge-to-edge
        ViewCompat.setOnApplyWindowInsetsListener(coordinatorLayout) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads the root by the system bar sizes so content stays clear of the status and
            // navigation bars. The insets are returned unconsumed, so child views still receive
            // them.
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Setup RecyclerView
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@RingtonePickerActivity)
            adapter = ringtoneAdapter
        }

        adView = AdView(this).apply {
            adUnitId = getString(R.string.ad_banner_unit_id)
        }

        adViewContainer.removeAllViews()

        adViewContainer.addView(adView)
        // onCreate runs before layout, so the container width is normally still 0 here and the
        // screen width in dp sizes the banner.
        adView?.adSize = DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }.let { metrics ->
            val adWidth = (adViewContainer.width.toFloat().takeIf { width -> width != 0f }
                ?: metrics.widthPixels.toFloat()) / metrics.density

            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth.toInt())
        }
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)

        // Ensure initial states
        progressBar.visibility = View.VISIBLE
        // Only the progress bar shows until the load coroutine ends. filterRingtones then chooses
        // between the list and the empty view.
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.GONE

        // Load ringtones
        lifecycleScope.launch {
            // The loader runs on IO, and the result is assigned back on the main thread, where the
            // views are updated next.
            allRingtones = withContext(Dispatchers.IO) {
                RingtoneLoader(this@RingtonePickerActivity).loadRingtones()
            }

            progressBar.visibility = View.GONE
            filterRingtones()
        }

        // Handle back presses through the OnBackPressedDispatcher
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // Back stops any preview before closing, without waiting for onPause.
                override fun handleOnBackPressed() {
                    releasePlayer()
                    finish()
                }
            }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ringtone_picker_menu, menu)

        val searchItem = menu.findItem(R.id.action_search)

        val searchView = searchItem?.actionView as? SearchView

        searchView?.apply {
            queryHint = getString(R.string.search)

            setOnQueryTextListener(
                object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean = false

                    override fun onQueryTextChange(newText: String?): Boolean {
                        // A null text becomes "", which restores the full list.
                        searchText = newText.orEmpty()
                        filterRingtones()
                        return true
                    }
                }
            )
        }

        return true
    }

    override fun onPause() {
        super.onPause()
        // Any preview stops whenever the activity leaves the foreground.
        releasePlayer()

        adView?.pause()
    }

    override fun onResume() {
        super.onResume()

        adView?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()

        adView?.destroy()
    }

    fun releasePlayer() {
        // stop is called only while the player is playing, and release frees it in any state.
        mediaPlayer?.let { player ->
            if (player.isPlaying) player.stop()

            player.release()
        }

        // The fields and the adapter mark are reset even when no player exists, so repeated calls
        // just clear them again.
        mediaPlayer = null

        playingUri = null

        ringtoneAdapter.setSelectedUri(null)
    }

    /** A preview that played to its end clears the stop icon like a second tap. */
    fun onPlaybackComplete() {
        releasePlayer()
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun refreshList(activity: RingtonePickerActivity) {
            activity.filterRingtones()
        }
    }
}
