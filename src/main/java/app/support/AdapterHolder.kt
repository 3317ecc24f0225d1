package app.support

import android.os.Looper
import androidx.appcompat.widget.SearchView
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zalledex.ringtone.ContactManager
import com.zalledex.ringtone.RingdroidEditActivity
import com.zalledex.ringtone.download.RewardAdActivity
import com.zalledex.ringtone.ui.contact.GroupDetailActivity
import app.ringtone.AppConstants
import progress.ProgressRunnable

/**
 * One class serves several unrelated roles. Kind selects the role, and delegate holds the object
 * that role casts to: the search listener of ContactManager (kind 11) and GroupDetailActivity
 * (other kinds), the editor's load-progress listener, the rewarded-ad listener of RewardAdActivity
 * (kind 15), and the holder of the TextToSpeechActivity for the TTS engine (kind 25). Calling a
 * method that belongs to another kind fails with a ClassCastException.
 */
class AdapterHolder(
  @JvmField var delegate: Any?,
  @JvmField val kind: Int,
) : SearchView.OnQueryTextListener,
  OnUserEarnedRewardListener {

  override fun onQueryTextChange(s: String?): Boolean {
    when (kind) {
      11 -> {
        val manager = delegate as ContactManager
        manager.filterContacts(s)
      }
      else -> {
        val query = (delegate as GroupDetailActivity).searchQuery
        // A null query is sent on as an empty string.
        val text = s ?: ""
        query.value = text
      }
    }
    return true
  }

  override fun onQueryTextSubmit(s: String?): Boolean {
    when (kind) {
      11 -> {
        val manager = delegate as ContactManager
        manager.filterContacts(s)
      }
      else -> {
        return false
      }
    }
    return true
  }

  /**
   * Updates are skipped unless more than 100 ms have passed since the last one, and loadStartTime
   * is reset only when an update happens. Every call returns isLoading, whether throttled or
   * not.
   */
  fun onProgress(fraction: Double): Boolean {
    val currentTime = System.currentTimeMillis()
    val activity = delegate as RingdroidEditActivity
    // Progress updates are throttled to one every 100 ms.
    if (currentTime - activity.loadStartTime > 100L) {
      val progressDialog = activity.progressDialog
      // For example, a fraction of 0.456 gives 45 and 1.3 gives 130.
      val percent = (100 * fraction).toInt()
      val indicator = progressDialog.indicator as LinearProgressIndicator?
      if (indicator != null) {
        // The percent is clamped to 0..100, so 130 becomes 100. Multiplying by 100 and dividing by
        // 100 then rounding leaves the integer unchanged.
        val rounded = Math.round(Math.max(0, Math.min(percent, 100)) * 100.0f / 100)
        // Off the main thread, the update is posted to the indicator rather than applied directly.
        if (Looper.getMainLooper() == Looper.myLooper()) {
          indicator.setProgressCompat(rounded, false)
        } else {
          indicator.post(ProgressRunnable(progressDialog, rounded, 1))
        }
      }
      activity.loadStartTime = currentTime
    }
    return activity.isLoading
  }

  override fun onUserEarnedReward(item: RewardItem) {
    item.amount
    item.type
    val activity = delegate as RewardAdActivity
    val category = activity.category
    var unlocked = -1
    // A category of -1 unlocks nothing. Otherwise its bits are ORed into the current mask, saved,
    // then cached. For example, mask 0b01 with category 0b10 gives 0b11.
    if (category != -1) {
      val current = AppConstants.retryCount
      if (category != -1) {
        unlocked = current or category
        val editor = activity.getSharedPreferences("app_prefs", 0).edit()
        editor.putInt("unlocked_categories", unlocked)
        editor.apply()
      }
      AppConstants.retryCount = unlocked
    }
    // The flag is cleared even when nothing was unlocked.
    activity.adShown = false
  }
}
