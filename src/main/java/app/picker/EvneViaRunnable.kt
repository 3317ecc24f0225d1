/*
 * Runs one of several delayed UI tasks on an EvneViaActivity, chosen by an integer action code.
 * Codes 0 to 3 load the banner ad, and codes 1 to 3 do so only while the activity is alive. Code 2
 * waits 3000 ms when consent should be shown, by posting a new runnable with code 3 to the main
 * looper. Any other code restores a saved scroll position once.
 */
package app.picker

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import com.zalledex.ringtone.widget.fastscroller.FastScrollRecyclerView
import consent.ConsentHelper

class EvneViaRunnable(
    val activity: EvneViaActivity,
    val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                activity.loadBannerAd()
            }
            1 -> {
                if (activity.isActivityAlive) {
                    activity.loadBannerAd()
                }
            }
            2 -> {
                if (activity.isActivityAlive) {
                    if (ConsentHelper.shouldShowConsent(activity)) {
                        // The follow-up runs as code 3, which checks again that the activity is
                        // alive before loading.
                        Handler(Looper.getMainLooper()).postDelayed(
                            EvneViaRunnable(activity, 3),
                            3000L
                        )
                    } else {
                        activity.loadBannerAd()
                    }
                }
            }
            3 -> {
                if (activity.isActivityAlive) {
                    activity.loadBannerAd()
                }
            }
            else -> {
                // NO_POSITION means nothing is saved, so this branch does nothing.
                if (activity.savedFirstVisiblePosition != RecyclerView.NO_POSITION) {
                    val layoutManager =
                        (activity.binding.recyclerView as FastScrollRecyclerView).layoutManager
                    // scrollToPositionWithOffset exists only on LinearLayoutManager. With any
                    // other layout manager the saved values stay set.
                    if (layoutManager is LinearLayoutManager) {
                        layoutManager.scrollToPositionWithOffset(
                            activity.savedFirstVisiblePosition,
                            activity.savedFirstVisibleOffset
                        )
                        // Resetting prevents a later run from jumping back to the same position.
                        activity.savedFirstVisiblePosition = RecyclerView.NO_POSITION
                        activity.savedFirstVisibleOffset = 0
                    }
                }
            }
        }
    }
}
