/*
 * Turns a tab selection into a source category on the view model and reports the choice;
 * reselecting or unselecting a tab changes nothing.
 */
package app.picker

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import com.zalledex.ringtone.ui.picker.EvneViaActivity

class EvneViaTabListener :
    TabLayout.OnTabSelectedListener {
    val activity: EvneViaActivity

    constructor(activity: EvneViaActivity) {
        this.activity = activity
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // no-op; reselection does not alter the selected category
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Position 1 means created, 2 means downloaded, and 0 or any other position falls back to
        // all.
        val type =
            when (tab.position) {
                2 -> SourceType.DOWNLOADED
                1 -> SourceType.CREATED
                else -> SourceType.ALL
            }
        activity.viewModel.categoryFilter.value = type

        // Report the selected tab to analytics
        val bundle = Bundle()
        // The enum name is sent, e.g. DOWNLOADED for the third tab.
        bundle.putString("tab", type.name)
        activity.firebaseAnalytics.logEvent("tab_selected", bundle)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // no-op; unselection does not alter the selected category
    }
}
