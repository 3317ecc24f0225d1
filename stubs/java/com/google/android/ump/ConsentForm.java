/*
 * Stand-in for Google UMP com.google.android.ump.ConsentForm: only the dismissal listener the app
 * implements.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
