/*
 * Lists contacts and groups on two tabs so a ringtone can be given to them, with a
 * ContactRingtoneViewModel holding the data. onCreate must set things up in order: the binding,
 * the view model, the ringtone read from the intent, one ContactPickerHandler shared by the
 * permission helper and the result launcher, the adapters, the tabs, the selection-bar buttons and
 * the back callback. After that it starts collecting state and loads contacts, or asks for access
 * first. Each resume re-checks pending permission requests and refreshes the lists. The fields
 * ringtoneUri, pendingTarget and contacts carry what a picked ringtone is meant for between the
 * dialogs and the handler.
 */
package com.zalledex.ringtone.ui.contact

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.SuspendBranchLambda
import androidx.recyclerview.widget.LinearLayoutManager
import app.ads.BaseActivity
import app.contacts.ringtone.ContactActionListener
import app.contacts.ringtone.ContactAdapter
import app.contacts.ringtone.ContactLambda
import app.contacts.ringtone.ContactManagerClickListener
import app.contacts.ringtone.ContactPickerHandler
import app.contacts.ringtone.ContactRingtoneViewModel
import app.contacts.ringtone.ContactViewModelFactory
import app.contacts.ringtone.FinishActivityAction
import app.contacts.ringtone.GroupAdapter
import app.contacts.ringtone.PickerDialogClickListener
import app.contacts.ringtone.TabSelectionListener
import app.dispatch.ScreenTaskRunnable
import app.media.data.ContactRepository
import app.permission.PermissionHelper
import app.permission.PermissionType
import app.ui.wrapper.MultiTypeWrapper
import com.google.android.gms.ads.AdView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalledex.ringtone.R
import com.zalledex.ringtone.databinding.ActivityContactManagerBinding
import kotlinx.coroutines.launch
import model.ContactItem
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Contacts and groups with their ringtones. Opened with a ringtone (intent data or the
 * "ringtone_uri" extra) a tap gives that ringtone to the contact or group at once; opened without
 * one, a tap offers to change or reset the ringtone, and a long press starts multi-select.
 */
class ContactManagerActivity : BaseActivity() {
    /**
     * Inflated in onCreate before anything else, since every later step and the helpers reach the
     * views through it.
     */
    lateinit var binding: ActivityContactManagerBinding
    /**
     * Built through ContactViewModelFactory with a ContactRepository for this activity;
     * ViewModelProvider returns the same instance after a configuration change, so loaded contacts
     * survive a rotation.
     */
    lateinit var viewModel: ContactRingtoneViewModel
    lateinit var permissionHelper: PermissionHelper
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Registered in onCreate, before the activity is started, as registerForActivityResult
     * requires; its results go to the same ContactPickerHandler the permission helper uses.
     */
    lateinit var resultLauncher: ActivityResultLauncher<Intent>
    lateinit var contactAdapter: ContactAdapter
    lateinit var groupAdapter: GroupAdapter

    /**
     * Starts at DEFAULT_TAB (0), the position of the contacts tab, which onCreate adds first.
     */
    var currentTab: Int = DEFAULT_TAB

    /** The ringtone this screen was opened with; null when the ringtone is picked here. */
    var ringtoneUri: String? = null

    /** The group waiting for a picked ringtone. */
    var pendingTarget: Long? = null

    /** The contacts waiting for a picked ringtone. */
    var contacts: List<Long>? = null

    /**
     * Null unless assigned elsewhere; each lifecycle call on it uses ?. and so does nothing while
     * it is null.
     */
    var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        viewModel = ViewModelProvider(this, ContactViewModelFactory(application, ContactRepository(this)))
            .get(ContactRingtoneViewModel::class.java)
        // When both are present, the intent data wins over the "ringtone_uri" extra; with neither,
        // ringtoneUri stays null.
        ringtoneUri = intent.data?.toString() ?: intent.getStringExtra("ringtone_uri")

        // A single handler instance receives both permission outcomes (through PermissionHelper)
        // and activity results (through resultLauncher).
        val handler = ContactPickerHandler(this)
        permissionHelper = PermissionHelper(this, handler)
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), handler)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.assign_ringtone_to_contact)
        }
        setupAppBar(binding.toolbar, binding.appbarLayout)

        // The three row callbacks go to ContactActionListener kinds 2 (click), 3 (long click) and
        // 0 (icon). The long-click result is cast to Boolean because onItemLongClick must return
        // one.
        contactAdapter = ContactAdapter(
            onItemClick = { ContactActionListener(this, 2).invoke(it) },
            onItemLongClick = { ContactActionListener(this, 3).invoke(it) as Boolean },
            onIconClick = { ContactActionListener(this, 0).invoke(it) },
        )
        // Groups have a single callback, ContactActionListener kind 1.
        groupAdapter = GroupAdapter(ContactActionListener(this, 1))
        binding.contactList.layoutManager = LinearLayoutManager(this)
        binding.contactList.adapter = contactAdapter
        binding.groupList.layoutManager = LinearLayoutManager(this)
        binding.groupList.adapter = groupAdapter

        // Each tab gets a view id as well as a position, so it can be told apart by either.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.tab_contacts).setId(R.id.tab_contacts))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.tab_groups).setId(R.id.tab_groups))
        binding.tabLayout.addOnTabSelectedListener(TabSelectionListener(this))

        // The selection bar uses ContactManagerClickListener kinds 2, 3 and 4; kind 1 is the grant
        // button in showPermissionDenied.
        binding.selectAllButton.setOnClickListener(ContactManagerClickListener(this, 2))
        binding.btnSetSelected.setOnClickListener(ContactManagerClickListener(this, 3))
        binding.btnCancelSelection.setOnClickListener(ContactManagerClickListener(this, 4))

        // Registered with this activity as lifecycle owner, so it is dropped when the activity is
        // destroyed. The toolbar home button routes through the same callback.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back first leaves multi-select, then closes the screen.
                if (viewModel.state.value.isMultiSelectMode) {
                    viewModel.clearSelection()
                } else {
                    finish()
                }
            }
        })

        // repeatOnLifecycle stops collecting when the activity drops below STARTED and starts
        // again on return, so state is drawn only while the screen is visible.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The state is drawn by SuspendBranchLambda kind 3 (lists, empty view, selection
                // bar, snackbar and toast).
                viewModel.state.collect { state ->
                    suspendCoroutineUninterceptedOrReturn<Any?> { cont ->
                        SuspendBranchLambda(this@ContactManagerActivity, null, 3).invoke(state, cont)
                    }
                }
            }
        }
        // A separate coroutine that runs once in lifecycleScope and does not follow the STARTED
        // window.
        lifecycleScope.launch { ContactLambda(3, this@ContactManagerActivity).invoke() }

        // Contacts load only when access is held; otherwise the request goes out, and the shared
        // handler receives its outcome.
        if (permissionHelper.isGranted(PermissionType.CONTACTS)) {
            viewModel.loadContacts()
        } else {
            permissionHelper.requestPermission(PermissionType.CONTACTS)
        }

        // Posted to the root view, so it runs on the main thread after onCreate returns, not
        // during it.
        binding.root.post(ScreenTaskRunnable(this, 12))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        // With as? and ?., a menu that lacks the search item or its SearchView leaves search
        // unwired instead of throwing.
        val searchView = menu.findItem(R.id.action_search)?.actionView as? SearchView
        searchView?.setOnQueryTextListener(MultiTypeWrapper(this, 27))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home goes through the back dispatcher, so it also leaves multi-select first instead of
        // always closing the screen.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        permissionHelper.resolvePendingRequest()
        // Ringtones may have been changed in another screen meanwhile.
        if (permissionHelper.isGranted(PermissionType.CONTACTS)) {
            viewModel.refresh()
        }
    }

    override fun onPause() {
        // The banner is paused before super.onPause and destroyed before super.onDestroy,
        // mirroring resume, which follows super.onResume.
        adView?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /** Without contacts access the lists give way to a message and a grant button. */
    fun showPermissionDenied() {
        // Every content view is hidden, so only the message and the grant button
        // (ContactManagerClickListener kind 1) stay on screen.
        binding.loadingView.visibility = View.GONE
        binding.contactList.visibility = View.GONE
        binding.groupList.visibility = View.GONE
        binding.emptyView.visibility = View.VISIBLE
        binding.emptyText.setText(R.string.contact_permission_required)
        binding.emptyHint.visibility = View.GONE
        binding.emptyActionButton.visibility = View.VISIBLE
        binding.emptyActionButton.setText(R.string.grant_permission)
        binding.emptyActionButton.setOnClickListener(ContactManagerClickListener(this, 1))
    }

    /** Change or reset one contact's ringtone. */
    fun showItemOptionsDialog(contact: ContactItem) {
        // The option order sets the index that PickerDialogClickListener kind 1 receives: 0
        // changes, 1 resets.
        val options = arrayOf(getString(R.string.change_ringtone_option), getString(R.string.reset_ringtone_option))
        showDialog(
            MaterialAlertDialogBuilder(this)
                .setTitle(contact.name)
                .setItems(options, PickerDialogClickListener(1, this, contact))
                .setNegativeButton(R.string.btn_cancel, null),
            "ContactManagerActivity"
        )
    }

    /** In-app or system picker; the existing ringtone is preselected in the system one. */
    fun chooseRingtoneSource(existingUri: String?) {
        // Index 0 is the in-app picker and 1 the system picker; a null existing URI is passed on
        // as an empty string.
        val options = arrayOf(getString(R.string.picker_option_app), getString(R.string.picker_option_system))
        showDialog(
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.select_ringtone_source)
                .setItems(options, PickerDialogClickListener(0, this, existingUri ?: ""))
                .setNegativeButton(R.string.btn_cancel, null),
            "ContactManagerActivity"
        )
    }

    /** Asks again where the ringtone for the pending group or contacts comes from. */
    fun refresh(existingUri: String?) = chooseRingtoneSource(existingUri)

    /** The ringtone this screen was opened with goes to the tapped contact. */
    suspend fun setRingtoneForContact(contact: ContactItem, uri: String) {
        // Waits for the view model's write. On success the dialog reads the success text, a space
        // and the name, e.g. "... Ann", and its OK button runs FinishActivityAction kind 0. On
        // failure only the failure text is shown.
        val ok = viewModel.setRingtone(contact.id, uri)
        if (ok) {
            viewModel.showDialog(
                getString(R.string.success_contact_ringtone) + " " + contact.name,
                getString(R.string.alert_ok_button),
                FinishActivityAction(this, 0)
            )
        } else {
            viewModel.showDialog(getString(R.string.failure_contact_ringtone))
        }
    }

    companion object {
        /**
         * The contacts tab's position, since it is added first.
         */
        const val DEFAULT_TAB = 0
    }
}
