/*
 * Shows the contacts of one contact group, passed in as id and title extras, and lets the user
 * change or reset their ringtones one at a time, for a selection or for the whole group. Five
 * StateFlows hold the loaded members, the loading flag, the search text, the selection mode and
 * the selected ids, and one combine in onCreate redraws the list, counters and visibility whenever
 * any of them changes. loadMembers fills the members flow off the main thread and runs again on
 * every resume and after each ringtone change. Ringtone changes use the system picker: a caller
 * first sets setAllRingtones and selectedMembers, then launches the picker, and the result
 * callback reads those two fields to choose which contacts the repository updates.
 */
package com.zalledex.ringtone.ui.contact

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.contacts.ringtone.ContactAdapter
import app.dispatch.AdHelper
import app.media.data.ContactRepository
import app.media.data.getGroupMembers
import app.media.data.handleRingtoneResult
import app.media.data.resetRingtonesToDefault
import app.ads.BaseActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zalledex.ringtone.R
import com.zalledex.ringtone.databinding.ActivityGroupDetailBinding
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.ContactItem

class GroupDetailActivity : BaseActivity() {
    lateinit var binding: ActivityGroupDetailBinding
    lateinit var memberAdapter: ContactAdapter
    lateinit var repository: ContactRepository

    /**
     * -1 marks a missing group extra, and onCreate finishes the activity when it sees it.
     */
    var groupId: Long = -1
    private var groupTitle: String = ""
    /**
     * These are the ids the next picker result applies to. A null or empty list reaches
     * handleRingtoneResult as null contacts.
     */
    var selectedMembers: List<Long>? = null
    /**
     * Only the set-all menu action sets this to true. Every single-member or selected-member
     * action sets it back to false, so the picker callback can tell which kind of request it is
     * answering.
     */
    var setAllRingtones = false
    var adView: AdView? = null

    /**
     * Holds the full loaded list. Search filtering happens later, in the combine block, so
     * select-all, set-ringtone and the reset-all count all see every member.
     */
    val membersFlow = MutableStateFlow<List<ContactItem>>(emptyList())
    val loadingFlow = MutableStateFlow(false)
    val searchQuery = MutableStateFlow("")
    val selectionModeFlow = MutableStateFlow(false)
    /**
     * A StateFlow emits only when a new value differs from the old one, so each toggle assigns a
     * new set instead of changing the set in place.
     */
    val selectedIdsFlow = MutableStateFlow<Set<Long>>(emptySet())

    private val ringtonePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Only a RESULT_OK that carries a picked URI is acted on. A cancelled picker or a
                // missing URI extra changes nothing.
                result.data?.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)?.let { ringtoneUri ->
                    repository.handleRingtoneResult(
                        uri = ringtoneUri,
                        contacts = selectedMembers?.takeIf { it.isNotEmpty() },
                        setAllRingtones = setAllRingtones,
                        groupId = groupId
                    )

                    loadMembers()
                }
            }
        }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        groupId = intent.getLongExtra("group_id", -1L)
        groupTitle = intent.getStringExtra("group_title") ?: ""

        // The id is checked before the layout is inflated, so on a bad id binding and repository
        // stay unset. After finish in onCreate the activity skips onStart and onResume, so the
        // loadMembers call in onResume does not run.
        if (groupId == -1L) {
            Toast.makeText(this, "Invalid group", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        binding = ActivityGroupDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialize ringtone setter helper
        repository = ContactRepository(this)

        // Setup toolbar
        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = groupTitle
        }

        binding.toolbar.setNavigationOnClickListener { finish() }

        // Setup RecyclerView
        memberAdapter =
            ContactAdapter(
                onItemClick = {
                    if (selectionModeFlow.value) {
                        // In selection mode a tap toggles the contact. With {3, 5} selected,
                        // tapping id 5 leaves {3}, and tapping id 7 gives {3, 5, 7}.
                        val ids = selectedIdsFlow.value
                        selectedIdsFlow.value = if (ids.contains(it.id)) {
                            ids - it.id
                        } else {
                            ids + it.id
                        }
                    } else {
                        showMemberOptions(it)
                    }
                },
                onSelectedChanged = { contact, isSelected ->
                    val ids = selectedIdsFlow.value
                    selectedIdsFlow.value = if (isSelected) ids + contact.id else ids - contact.id

                    invalidateOptionsMenu()
                },
                onItemLongClick = {
                    selectionModeFlow.value = true
                    val ids = selectedIdsFlow.value
                    selectedIdsFlow.value = if (ids.contains(it.id)) {
                        // A long press always turns selection mode on and then toggles the pressed
                        // contact. Long-pressing a contact that is already selected therefore
                        // deselects it while the mode stays on. Returning true consumes the long
                        // press.
                        ids - it.id
                    } else {
                        ids + it.id
                    }
                    true
                }
            )

        binding.rvMembers.apply {
            adapter = memberAdapter
            layoutManager = LinearLayoutManager(this@GroupDetailActivity)
            setHasFixedSize(true)
        }

        // Setup click listeners
        binding.btnSelectAll.setOnClickListener {
            // Select all covers every loaded member, including ones the current search hides. With
            // members 1, 2, 3 and {1, 2, 3} already selected, a tap clears the set. Any other
            // selection, such as {2}, becomes {1, 2, 3}.
            val allIds = membersFlow.value
                .map { it.id }
                .toSet()
            selectedIdsFlow.value = if (selectedIdsFlow.value == allIds) emptySet() else allIds
        }

        binding.btnSetRingtone.setOnClickListener {
            setAllRingtones = false
            // Keeps only the selected ids that are still in the loaded list, in list order. An
            // empty selection gives an empty list, which the picker callback passes on as null
            // contacts.
            selectedMembers = membersFlow.value.filter { it.id in selectedIdsFlow.value }.map { it.id }
            launchRingtonePicker(null)
        }

        AdHelper.applyTopInsets(binding.appbarLayout)
        AdHelper.applyListInsets(binding.rvMembers)
        AdHelper.applyIndicatorInsets(binding.progressBar)
        AdHelper.applyEdgeInsets(binding.root)
        AdHelper.applyEdgeInsets(binding.bottomActionBar)

        // combine emits once every source has a value, and StateFlows start with one. The block
        // therefore runs at once with the initial empty, not-loading state, and again whenever any
        // of the five flows changes. The collector is empty because every view update happens
        // inside the transform.
        lifecycleScope.launch {
            combine(
                membersFlow,
                loadingFlow,
                searchQuery,
                selectionModeFlow,
                selectedIdsFlow
            ) { contacts, isLoading, query, selectionMode, selectedIds ->
                val filteredList = if (query.isEmpty()) {
                    contacts
                } else {
                    contacts.filter {
                        it.name.contains(
                            query,
                            ignoreCase = true
                        )
                    }
                }

                binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
                // The empty view waits until loading ends, so a load in progress shows only the
                // progress bar and no empty message.
                binding.emptyContainer.visibility =
                    if (!isLoading && filteredList.isEmpty()) View.VISIBLE else View.GONE
                binding.bottomActionBar.visibility = if (selectionMode) View.VISIBLE else View.GONE
                // This counts every selected id, including contacts the search currently hides.
                binding.tvSelectedCount.text = selectedIds.size.toString()

                memberAdapter.setSelectionMode(selectionMode)
                memberAdapter.setSelectedIds(selectedIds)
                memberAdapter.submitList(filteredList)
            }.collect {}
        }

        // The banner size depends on the laid out container width
        binding.root.post {
            adView = AdView(this).apply {
                adUnitId = getString(R.string.ad_banner_unit_id)
            }

            binding.adContainer.removeAllViews()
            binding.adContainer.addView(adView)
            // The container width is in pixels and the adaptive size takes dp, so it is divided by
            // density. If the container still reports 0, the screen width is used instead; for
            // example, 1080 px at density 2.625 gives 411 dp.
            adView?.adSize = DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }.let { metrics ->
                val adWidth = (binding.adContainer.width.toFloat().takeIf { width -> width != 0f }
                    ?: metrics.widthPixels.toFloat()) / metrics.density

                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth.toInt())
            }
            adView?.loadAd(AdRequest.Builder().build())
        }

        loadMembers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.group_detail_menu, menu)
        val searchItem = menu.findItem(R.id.action_search)
        // The search view comes from the menu item's action view. If the item or its view is
        // missing, search is not wired up.
        val searchView = searchItem?.actionView as? SearchView
        searchView?.setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already follows each text change.
                override fun onQueryTextSubmit(query: String?): Boolean = false

                override fun onQueryTextChange(newText: String?): Boolean {
                    // A null query becomes "", which the combine block treats as no filter.
                    searchQuery.value = newText.orEmpty()
                    return true
                }
            }
        )

        return true
    }

    override fun onBackPressed() {
        // In selection mode, back leaves the mode and drops the selection instead of closing. A
        // second back then closes the activity.
        if (selectionModeFlow.value) {
            selectionModeFlow.value = false
            selectedIdsFlow.value = emptySet()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_set_all -> {
                // Change ringtone for all members
                setAllRingtones = true
                // The picker callback then passes null contacts, setAllRingtones true and this
                // groupId to handleRingtoneResult.
                selectedMembers = null
                launchRingtonePicker(null)
                true
            }

            // The message count is the size of the loaded list when the item is tapped, not of the
            // filtered list. The reset itself is limited by groupFilter, and onComplete reloads
            // the members.
            R.id.action_reset_all -> {
                // Reset ringtone for all members in this group
                val dialogBuilder = MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.reset_all_ringtones)
                    .setMessage(
                        getString(
                            R.string.reset_all_ringtones_message,
                            membersFlow.value.size
                        )
                    )
                    .setPositiveButton(R.string.reset) { _, _ ->
                        repository.resetRingtonesToDefault(
                            groupFilter = groupId,
                            onComplete = { _, _, _ ->
                                loadMembers()
                            }
                        )
                    }
                    .setNegativeButton(R.string.btn_cancel, null)

                showDialog(dialogBuilder, "GroupDetailActivity")

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()

        adView?.pause()
    }

    /**
     * On first start this runs right after onCreate, so a second load starts alongside the one
     * onCreate began.
     */
    override fun onResume() {
        super.onResume()

        adView?.resume()

        // Reload members to reflect any ringtone changes
        loadMembers()
    }

    override fun onDestroy() {
        super.onDestroy()

        adView?.destroy()
    }

    /**
     * This reloads the members on IO. Any exception shows an empty list and an error message. The
     * progress flag is cleared on both success and failure.
     */
    fun loadMembers() {
        lifecycleScope.launch {
            loadingFlow.value = true
            try {
                // The repository query runs on the IO dispatcher. The result is written to the
                // flow back on the main thread, where lifecycleScope runs.
                val members = withContext(Dispatchers.IO) {
                    repository.getGroupMembers(groupId)
                }

                membersFlow.value = members
            } catch (e: Exception) {
                // Cancellation, such as lifecycleScope being cancelled when the activity is
                // destroyed, is rethrown so it is not reported as a load failure. In that case the
                // loading flag is not reset.
                if (e is CancellationException) throw e
                membersFlow.value = emptyList()
                Toast.makeText(this@GroupDetailActivity, "Failed to load members", Toast.LENGTH_SHORT).show()
            }
            loadingFlow.value = false
        }
    }

    /**
     * A null or empty uriS preselects the system default ringtone in the picker. Every call in
     * this activity passes null.
     */
    fun launchRingtonePicker(uriS: String?) {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
            putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
            putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
            putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                if (uriS.isNullOrEmpty()) {
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                } else {
                    uriS.toUri()
                }
            )
        }

        // resolveActivity returns null when no app handles the picker intent. A toast is then
        // shown instead of launching, which would otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            ringtonePickerLauncher.launch(intent)
        } else {
            Toast.makeText(this, R.string.error_no_ringtone_picker, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Offers change or reset for the tapped member only. Each choice touches just that contact,
     * and the reset reloads the list when it completes.
     */
    fun showMemberOptions(member: ContactItem) {
        val options = arrayOf(
            getString(R.string.change_ringtone_option),
            getString(R.string.reset_ringtone_option),
        )

        val dialogBuilder = MaterialAlertDialogBuilder(this)
            .setTitle(member.name)
            .setItems(options) { _, which ->
                when (which) {
                    // Indices 0 and 1 follow the order of the options array above.
                    0 -> { // Change ringtone
                        setAllRingtones = false
                        // The single id replaces any earlier pending selection, and
                        // setAllRingtones is cleared so the picker result applies only to this
                        // contact.
                        selectedMembers = listOf(member.id)
                        launchRingtonePicker(null)
                    }

                    1 -> { // Reset to default
                        repository.resetRingtonesToDefault(
                            contactsFilter = listOf(member),
                            onComplete = { _, _, _ ->
                                loadMembers()
                            }
                        )
                    }
                }
            }

        showDialog(dialogBuilder, "GroupDetailActivity")
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
