package app.picker

import android.util.Log
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import com.zalledex.ringtone.ui.picker.EvneViaActivity
import app.ringtone.AppConstants

/**
 * Handles the dismissal of the consent form shown by [EvneViaActivity].
 *
 * @param activity The host [EvneViaActivity].
 */
class ConsentCallback(private val activity: EvneViaActivity) : ConsentForm.OnConsentFormDismissedListener {

    /**
     * Called when the consent form is dismissed.
     *
     * @param formError Error from showing the consent form, or null.
     */
    override fun onConsentFormDismissed(formError: FormError?) {
        // An error is only logged. The ad decision below still runs.
        formError?.let {
            Log.w("EvneViaActivity", "Consent form error: ${it.errorCode}: ${it.message}")
        }
        // When ads cannot be requested, ads are switched off globally and the refusal is saved.
        if (activity.consentInformation.canRequestAds()) {
            activity.loadAdsIfConsented()
        } else {
            AppConstants.adsAllowed = false
            activity.saveUserConsent(false)
        }
    }
}
