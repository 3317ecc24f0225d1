/*
 * Part of the Google Mobile Ads stand-in (not an SDK class): shows a full-screen ad as a plain
 * placeholder dialog with the text "Ad". Closing it reports the reward (for rewarded ads) and then
 * the dismissal to the ad's FullScreenContentCallback.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

public final class FullScreenAdDialog {
    private FullScreenAdDialog() {
    }

    public static void show(Activity activity, FullScreenContentCallback callback, Runnable onClosed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(d -> {
            if (onClosed != null) {
                onClosed.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
    }
}
