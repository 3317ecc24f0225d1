package consent

import android.app.Activity
import app.ringtone.AppConstants

/** Ad-consent state shared by the screens that show ads. */
object ConsentHelper {
    /** True while the consent answer is still awaited, so ads must wait. */
    @JvmStatic
    fun shouldShowConsent(activity: Activity): Boolean = AppConstants.adsConsentPending
}
