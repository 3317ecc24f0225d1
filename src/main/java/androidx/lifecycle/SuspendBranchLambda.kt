/*
 * Runs one of several small coroutine bodies chosen by caseIndex: showing a contact-manager UI
 * state on an activity's views, opening a URI for reading, filtering contacts by their custom
 * ringtone, reading the default ringtone URI for a type, and finding a ringtone's display title. A
 * call to invoke builds a fresh instance through create, which binds the case's inputs into
 * dataArg and capturedArg. It then runs invokeSuspend on that instance with a successful Unit
 * result. None of the bodies calls a suspending function, so each one finishes within that single
 * invokeSuspend call and returns its value directly. A caseIndex outside the handled set throws
 * IllegalArgumentException in both create and invokeSuspend.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package androidx.lifecycle

import android.content.Context
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.zalledex.ringtone.R
import com.zalledex.ringtone.ui.contact.ContactManagerActivity

import app.contacts.ringtone.ContactManagerClickListener
import app.contacts.ringtone.ContactManagerUiState

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import listener.SnackbarActionListener

import model.ContactFilterParams
import model.ContactItem

import app.permission.PermissionType

import app.picker.MediaPlayerController

import ringtone.RingtoneRepository

import app.systemsound.RingtoneType

class SuspendBranchLambda : SuspendLambda, Function2<Any?, Any?, Any?> {

    /**
     * Selects which body create and invokeSuspend run. It is fixed at construction and copied
     * unchanged into each instance that create builds.
     */
    @JvmField
    val caseIndex: Int

    /**
     * Holds an input bound when the lambda was built. For case 3 this is the activity; for the
     * other cases it is the second value each body needs, such as the URI in case 4 or the
     * repository in case 8.
     */
    @JvmField
    val capturedArg: Any?

    @JvmField
    var dataArg: Any? = null

    /**
     * For cases whose data is bound when the lambda is built (4, 5, 7, 8), create copies
     * dataArg and ignores the incoming value.
     */
    constructor(data: Any?, captured: Any?, completion: Continuation<Any?>?, index: Int) : super(2, completion) {
        caseIndex = index
        dataArg = data
        capturedArg = captured
    }

    /**
     * For case 3, dataArg stays null until create fills it from the invoke
     * argument.
     */
    constructor(captured: Any?, completion: Continuation<Any?>?, index: Int) : super(2, completion) {
        // dataArg keeps its null default here. Case 3 reads it as the UI state, so it must be
        // assigned before invokeSuspend runs.
        caseIndex = index
        capturedArg = captured
    }

    /**
     * Each call returns a new instance, so a repeated invocation never shares the dataArg of an
     * earlier run. The completion cast is unchecked, and an unhandled caseIndex throws before any
     * instance is made.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (caseIndex) {
            3 -> SuspendBranchLambda(capturedArg as ContactManagerActivity, continuation, 3).also { it.dataArg = value }
            4 -> SuspendBranchLambda(dataArg as MediaPlayerController, capturedArg as Uri, continuation, 4)
            5 -> SuspendBranchLambda(dataArg as ContactFilterParams, capturedArg as List<*>, continuation, 5)
            7 -> SuspendBranchLambda(dataArg as RingtoneRepository, capturedArg as RingtoneType, continuation, 7)
            8 -> SuspendBranchLambda(dataArg as Uri?, capturedArg as RingtoneRepository, continuation, 8)
            else -> throw IllegalArgumentException("Unknown case $caseIndex")
        } as Continuation<Unit>
    }

    /**
     * p1 is the lambda argument and p2 the continuation. The body runs at once on the caller's
     * thread through a direct invokeSuspend call with a success result, so an exception the body
     * does not catch reaches the caller of invoke.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Any? {
        // Case 3 drops the body's result and always returns Unit. The else branch passes the
        // result through, which includes COROUTINE_SUSPENDED if the body suspends.
        return when (caseIndex) {
            3 -> {
                val lambdaArg0: Any? = p1
                val lambdaArg1: Any? = p2
                (create(lambdaArg0, lambdaArg1 as Continuation<*>) as SuspendBranchLambda).invokeSuspend(Result.success(Unit))
                Unit
            }

            else -> {
                val lambdaArg0: Any? = p1
                val lambdaArg1: Any? = p2
                (create(lambdaArg0, lambdaArg1 as Continuation<*>) as SuspendBranchLambda).invokeSuspend(Result.success(Unit))
            }
        }
    }

    /**
     * p0 carries the resumption result. Each case calls getOrThrow on it first, so a failed result
     * is rethrown before any view or resolver is touched.
     */
    public override fun invokeSuspend(p0: Result<Any?>): Any? {
        when (caseIndex) {
            3 -> {
                // The cast requires dataArg to hold a ContactManagerUiState, which create sets
                // from the invoke argument.
                val contactManagerUiState = dataArg as ContactManagerUiState
                p0.getOrThrow()
                val contactManagerActivity = capturedArg as ContactManagerActivity

                val permissionHelper = contactManagerActivity.permissionHelper

                // Without the contacts permission, the body only shows the denied screen and
                // returns. The loading view, lists, selection bar and any pending snackbar or
                // toast message are then left untouched for this state.
                if (!permissionHelper.isGranted(PermissionType.CONTACTS)) {
                    contactManagerActivity.showPermissionDenied()
                } else {
                    val activityMainBinding0 = contactManagerActivity.binding
                    val tabLayout = activityMainBinding0.loadingView
                    val isLoading = contactManagerUiState.isLoading
                    val selectedIds = contactManagerUiState.selectedIds
                    val animate_on_select = contactManagerUiState.isSelectionMode
                    val currentTab = contactManagerUiState.currentTab
                    // The view held in tabLayout is the binding's loadingView, and it is visible
                    // exactly while the state reports loading.
                    tabLayout.setVisibility(if (isLoading) View.VISIBLE else View.GONE)

                    // Only tabs 0 and 1 update a list. Any other currentTab value skips both
                    // blocks but still updates the loading view, the selection bar and the
                    // messages.
                    if (currentTab == 0) {
                        val baseMultiSelectAdapter = contactManagerActivity.contactAdapter
                        baseMultiSelectAdapter.submitList(contactManagerUiState.contacts())
                        val baseMultiSelectAdapter0 = contactManagerActivity.contactAdapter
                        baseMultiSelectAdapter0.setSelection(animate_on_select, selectedIds)
                        // The empty view appears only after loading has finished with no contacts.
                        // While loading, an empty list takes the else branch and keeps the contact
                        // list shown.
                        if (!isLoading && contactManagerUiState.contacts().isEmpty()) {
                            val activityMainBinding = contactManagerActivity.binding
                            activityMainBinding.emptyView.setVisibility(View.VISIBLE)
                            val activityMainBinding1 = contactManagerActivity.binding
                            activityMainBinding1.contactList.setVisibility(View.GONE)
                            val activityMainBinding2 = contactManagerActivity.binding
                            activityMainBinding2.emptyText.setText(contactManagerActivity.getString(R.string.no_contacts))
                            val activityMainBinding3 = contactManagerActivity.binding
                            activityMainBinding3.emptyHint.setVisibility(View.VISIBLE)
                            val activityMainBinding4 = contactManagerActivity.binding
                            activityMainBinding4.emptyActionButton.setVisibility(View.VISIBLE)
                            val activityMainBinding5 = contactManagerActivity.binding
                            activityMainBinding5.emptyActionButton.setText(R.string.add_contact)
                            val activityMainBinding6 = contactManagerActivity.binding
                            val lisener0 = 0
                            activityMainBinding6.emptyActionButton.setOnClickListener(ContactManagerClickListener(contactManagerActivity, lisener0))
                        } else {
                            val activityMainBinding7 = contactManagerActivity.binding
                            activityMainBinding7.emptyView.setVisibility(View.GONE)
                            val activityMainBinding8 = contactManagerActivity.binding
                            activityMainBinding8.contactList.setVisibility(View.VISIBLE)
                            val activityMainBinding9 = contactManagerActivity.binding
                            activityMainBinding9.emptyHint.setVisibility(View.GONE)
                        }
                    }

                    // The group tab hides the empty hint and the action button, unlike the contact
                    // tab, and it sets no selection on the group adapter.
                    if (currentTab == 1) {
                        val groupSelectionAdapter = contactManagerActivity.groupAdapter
                        groupSelectionAdapter.submitList(contactManagerUiState.groups())

                        if (!isLoading && contactManagerUiState.groups().isEmpty()) {
                            val activityMainBinding10 = contactManagerActivity.binding
                            activityMainBinding10.emptyView.setVisibility(View.VISIBLE)
                            val activityMainBinding11 = contactManagerActivity.binding
                            activityMainBinding11.groupList.setVisibility(View.GONE)
                            val activityMainBinding12 = contactManagerActivity.binding
                            activityMainBinding12.emptyText.setText(contactManagerActivity.getString(R.string.no_groups))
                            val activityMainBinding13 = contactManagerActivity.binding
                            activityMainBinding13.emptyHint.setVisibility(View.GONE)
                            val activityMainBinding14 = contactManagerActivity.binding
                            activityMainBinding14.emptyActionButton.setVisibility(View.GONE)
                        } else {
                            val activityMainBinding15 = contactManagerActivity.binding
                            activityMainBinding15.emptyView.setVisibility(View.GONE)
                            val activityMainBinding16 = contactManagerActivity.binding
                            activityMainBinding16.groupList.setVisibility(View.VISIBLE)
                        }
                    }

                    val activityMainBinding17 = contactManagerActivity.binding
                    // The selection bar follows isSelectionMode whatever the current tab is.
                    if (animate_on_select) {
                        val activityMainBinding23 = activityMainBinding17
                        activityMainBinding23.selectionBar.setVisibility(View.VISIBLE)
                        val activityMainBinding24 = contactManagerActivity.binding
                        activityMainBinding24.selectedCountText.setText(contactManagerActivity.getString(R.string.selected_count, selectedIds.size))
                        val activityMainBinding25 = contactManagerActivity.binding
                        // The button switches to deselect only when every contact is selected. For
                        // example, 5 selected of 5 contacts gives deselect_all, 3 of 5 gives
                        // select_all, and 0 of 0 gives select_all because the set must be
                        // non-empty. The count is compared against contacts() even on the group
                        // tab.
                        val lText2 = if (selectedIds.isNotEmpty() && selectedIds.size == contactManagerUiState.contacts().size) {
                            contactManagerActivity.getString(R.string.deselect_all)
                        } else {
                            contactManagerActivity.getString(R.string.contact_select_all)
                        }
                        activityMainBinding25.selectAllButton.setText(lText2)
                    } else {
                        val activityMainBinding26 = activityMainBinding17
                        activityMainBinding26.selectionBar.setVisibility(View.GONE)
                    }

                    val lMessage = contactManagerUiState.snackbarMessage
                    if (lMessage != null) {
                        val activityMainBinding27 = contactManagerActivity.binding
                        // A snackbar is built only when the state carries a message. Its action is
                        // attached only if the message has an action label, and the bar is
                        // anchored to snackbarAnchor.
                        val snackbar = Snackbar.make(activityMainBinding27.contentLayout, lMessage.text, 0)
                        val s = lMessage.actionLabel
                        if (s != null) {
                            snackbar.setAction(s, SnackbarActionListener(lMessage, 2))
                        }
                        val activityMainBinding28 = contactManagerActivity.binding
                        snackbar.setAnchorView(activityMainBinding28.snackbarAnchor)
                        snackbar.show()
                        val contactManagerViewModel = contactManagerActivity.viewModel
                        val stateFlow = contactManagerViewModel.mutableUiState
                        // Clear the shown message, retrying until the state update wins
                        do {
                            // The value is read again on each pass, so fields that another writer
                            // changed since the last read are kept and only the message field is
                            // set to null.
                            val value = stateFlow.value
                        } while (!stateFlow.compareAndSet(value, (value as ContactManagerUiState).copy(snackbarMessage = null)))
                    }

                    // The toast is handled apart from the snackbar, so a state that carries both
                    // messages shows both in the same pass.
                    val toastMessage = contactManagerUiState.toastMessage
                    if (toastMessage != null) {
                        // The message is then cleared with the same retry loop as the snackbar, so
                        // a later state emission does not show the toast again.
                        Toast.makeText(contactManagerActivity, toastMessage, Toast.LENGTH_SHORT).show()
                        val contactManagerViewModel0 = contactManagerActivity.viewModel
                        val stateFlow0 = contactManagerViewModel0.mutableUiState
                        do {
                            val value = stateFlow0.value
                        } while (!stateFlow0.compareAndSet(value, (value as ContactManagerUiState).copy(toastMessage = null)))
                    }
                    return Unit
                }
                return Unit
            }

            // Returns an open AssetFileDescriptor for read-only access to the URI, which the
            // receiver must close. It returns null when the resolver returns null or throws.
            4 -> {
                p0.getOrThrow()
                val mediaPlayerController = dataArg as MediaPlayerController
                val uri = capturedArg as Uri
                return try {
                    val contentResolver = mediaPlayerController.context.getContentResolver()
                    contentResolver.openAssetFileDescriptor(uri, "r")
                } catch (_: Exception) {
                    null
                }
            }

            // Keeps only the contacts whose custom ringtone matches the params. A contact with no
            // custom ringtone is skipped by the continue.
            5 -> {
                p0.getOrThrow()
                val contactFilterParams = dataArg as ContactFilterParams
                val lString = contactFilterParams.path
                val replace0 = contactFilterParams.id.toString()
                val list = capturedArg as List<Any?>
                val arrayList = ArrayList<Any?>()
                for (any in list) {
                    val contactItem = any as ContactItem
                    val lString1 = contactItem.customRingtone ?: continue
                    val lDecode: String = Uri.decode(lString1)
                    if (lDecode.contains(lString, ignoreCase = true) || !contactFilterParams.pathOnly && (lString1.endsWith("/" + replace0) || lString1.contains("/" + replace0 + "?", ignoreCase = false))) {
                        arrayList.add(contactItem)
                    }
                }
                // The result is a new list in input order. An empty input, or no matches, gives an
                // empty list.
                return arrayList
            }

            // Reads the system default ringtone URI for the type's int code. The result is null if
            // the call returns null or throws.
            7 -> {
                p0.getOrThrow()
                val repository = dataArg as RingtoneRepository
                val ringtoneType = capturedArg as RingtoneType
                return try {
                    RingtoneManager.getActualDefaultRingtoneUri(repository.applicationContext, ringtoneType.type)
                } catch (_: Exception) {
                    null
                }
            }

            // Finds a display title. A null URI gives the silent label, and the unknown label is
            // used when no Ringtone can be built or the lookup throws.
            8 -> {
                p0.getOrThrow()
                val uri = dataArg as Uri?
                val repository = capturedArg as RingtoneRepository
                val extendedFabState = repository.applicationContext

                return if (uri == null) {
                    extendedFabState.getString(R.string.silent)
                } else {
                    try {
                        val ringtone = RingtoneManager.getRingtone(extendedFabState as Context, uri as Uri)
                        // The title is requested with the same application context, and a null
                        // ringtone falls back to the unknown string.
                        ringtone?.getTitle(extendedFabState) ?: extendedFabState.getString(R.string.unknown)
                    } catch (_: Exception) {
                        extendedFabState.getString(R.string.unknown)
                    }
                }
            }

            else -> throw IllegalArgumentException("Unknown case $caseIndex")
        }
    }
}
