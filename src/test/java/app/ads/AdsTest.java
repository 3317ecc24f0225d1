/*
 * Robolectric tests of the ads on the main screen, EvneViaActivity. An unpaid user gets a banner
 * in the ad container, and an app-open ad shown as a dialog when the app returns from the
 * background. When consent is required, the consent dialog's answer decides both the banner and
 * the stored user_consent preference. A paying user gets no banner and no app-open ad. The paid
 * flag, the app.consent system property and AppConstants.adsAllowed are static state that the
 * tests set, and unpaid() restores them after each one.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.zalledex.ringtone.MyApplication;
import com.zalledex.ringtone.R;
import com.zalledex.ringtone.billing.PaidForTest;
import com.zalledex.ringtone.ui.picker.EvneViaActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Static flags outlive a single test, so leaving them set would change the ads seen by later
     * tests.
     */
    @After
    public void unpaid() {
        PaidForTest.set(false);
        System.clearProperty("app.consent");
        app.ringtone.AppConstants.adsAllowed = true;
    }

    /**
     * A missing or empty container, or a first child that is not an AdView, counts as no banner.
     */
    private static boolean bannerShown(EvneViaActivity activity) {
        ViewGroup container = activity.findViewById(R.id.ad_view_container);
        return container != null && container.getChildCount() > 0 && container.getChildAt(0) instanceof AdView;
    }

    @Test
    public void bannerAndAppOpenAdShowForAnUnpaidUser() {
        ActivityController<EvneViaActivity> main = Robolectric.buildActivity(EvneViaActivity.class).setup();
        // Advancing the looper clock by a second lets posted ad loads and the banner insertion run
        // before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("the main screen's banner", bannerShown(main.get()));
        MyApplication app = MyApplication.instance;
        assertTrue("the first start loads an app-open ad", app.appOpenAdManager.appOpenAd != null);

        // the app goes to the background and comes back: the held ad is shown
        main.pause().stop();
        main.start().resume();
        ShadowLooper.idleMainLooper();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != null && ad.isShowing());
        assertTrue(app.lastAdShownTime > 0);
        ad.dismiss();
        ShadowLooper.idleMainLooper();
        assertFalse(app.appOpenAdManager.isShowing);
    }

    /** Where consent is required, the form's answer decides: a refusal keeps the banner away, agreeing brings it. */
    @Test
    public void consentFormAnswerDecidesTheAds() {
        System.setProperty("app.consent", "required");
        // Each pass builds a new activity, refusing first and then agreeing.
        for (int button : new int[]{Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_POSITIVE}) {
            ActivityController<EvneViaActivity> main = Robolectric.buildActivity(EvneViaActivity.class).setup();
            ShadowLooper.idleMainLooper();
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            boolean agreed = button == Dialog.BUTTON_POSITIVE;
            assertEquals(agreed, bannerShown(main.get()));
            // The default is the opposite of the expected answer, so the check passes only if
            // user_consent was actually written.
            assertEquals(agreed, main.get().getSharedPreferences("app_prefs", 0).getBoolean("user_consent", !agreed));
            main.pause().stop().destroy();
            // Clears the consent state so the next pass starts without an answer.
            com.google.android.ump.UserMessagingPlatform.getConsentInformation(main.get()).reset();
        }
    }

    @Test
    public void noAdsForAPayingUser() {
        PaidForTest.set(true);
        ActivityController<EvneViaActivity> main = Robolectric.buildActivity(EvneViaActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(bannerShown(main.get()));
        main.pause().stop();
        main.start().resume();
        ShadowLooper.idleMainLooper();
        assertNull(MyApplication.instance.appOpenAdManager.appOpenAd);
        assertEquals(0, MyApplication.instance.lastAdShownTime);
    }
}
