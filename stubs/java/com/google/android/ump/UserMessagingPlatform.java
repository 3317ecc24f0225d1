/*
 * Stand-in for Google UMP com.google.android.ump.UserMessagingPlatform. There is no consent server
 * on the host: by default the update succeeds at once with consent not required, so ads may be
 * requested and no form is shown (the dismissal listener is called with no error). Under
 * -Dapp.consent=required (the start command's option; a test may set the property) consent is
 * required until the person answers a plain form with Agree / Refuse; the answer is kept in the
 * app's storage, as the SDK keeps it, and canRequestAds() reports it.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    private static final class Info implements ConsentInformation {
        private final SharedPreferences prefs;

        Info(Context context) {
            prefs = context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            int status = !"required".equals(System.getProperty("app.consent")) ? ConsentStatus.NOT_REQUIRED
                    : prefs.contains("agreed") ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            prefs.edit().putInt("status", status).apply();
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public boolean canRequestAds() {
            int status = getConsentStatus();
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED && prefs.getBoolean("agreed", false);
        }

        @Override
        public int getConsentStatus() {
            return prefs.getInt("status", ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean isConsentFormAvailable() {
            return getConsentStatus() == ConsentStatus.REQUIRED;
        }

        @Override
        public void reset() {
            prefs.edit().clear().apply();
        }

        void answer(boolean agreed) {
            prefs.edit().putBoolean("agreed", agreed).putInt("status", ConsentStatus.OBTAINED).apply();
        }
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new Info(context);
    }

    /** Shows the form while consent is required; the listener hears of its dismissal, after the answer. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Info info = new Info(activity);
        if (info.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its ad partners would like to use your data to show you personalised ads.")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> {
                    info.answer(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Refuse", (dialog, which) -> {
                    info.answer(false);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
