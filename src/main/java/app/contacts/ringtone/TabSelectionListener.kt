/*
 * Reacts to tab changes on the contact manager screen. Without the contacts permission a selection
 * is refused and the previous tab is restored. Otherwise the tab is recorded, multi-select is
 * cleared in the UI state, the tab's data is loaded if empty, and that tab's list is shown.
 */
package app.contacts.ringtone

import android.view.View
import com.google.android.material.tabs.TabLayout
import com.zalledex.ringtone.ui.contact.ContactManagerActivity
import kotlinx.coroutines.flow.update
import app.permission.PermissionType

internal class TabSelectionListener(
    private val activity: ContactManagerActivity,
) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Without the contacts permission, go back to the previously selected tab.
        if (!activity.permissionHelper.isGranted(PermissionType.CONTACTS)) {
            activity.showPermissionDenied()
            // activity.currentTab is only updated after this check passes, so it still holds the
            // last permitted tab.
            activity.binding.tabLayout.let { tl ->
                tl.selectTab(tl.getTabAt(activity.currentTab))
            }
            return
        }
        activity.currentTab = tab.position
        // Any tab switch leaves multi-select and drops all selected ids.
        activity.viewModel.uiState.update { state ->
            state.copy(
                selectedTab = tab.position,
                isMultiSelectMode = false,
                selectedContactIds = emptySet(),
            )
        }
        // Only positions 0 and 1 trigger loading or visibility changes; other positions only
        // update state.
        when (tab.position) {
            0 -> if (activity.viewModel.uiState.value.contacts.isEmpty()) {
                activity.viewModel.emitUpdate()
            }
            1 -> if (activity.viewModel.uiState.value.groups.isEmpty()) {
                activity.viewModel.loadGroups()
            }
        }
        when (tab.position) {
            0 -> {
                activity.binding.contactList.visibility = View.VISIBLE
                activity.binding.groupList.visibility = View.GONE
            }
            1 -> {
                activity.binding.contactList.visibility = View.GONE
                activity.binding.groupList.visibility = View.VISIBLE
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
