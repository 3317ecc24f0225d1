/*
 * Tests PermissionHelper inside a minimal activity whose callback records each result as
 * "TYPE=granted" in a list, so assertions compare the list's text. answer plays the system's
 * reply: it grants or denies every permission in the last request and marks granted ones in the
 * application's shadow. It then calls onRequestPermissionsResult and runs queued main-looper work.
 * The tests cover an immediate grant, counted denials, a delayed report of quick denials, the
 * rationale and settings dialogs, and an empty result. Stored state is read back through the
 * helper's preferences under keys such as contacts_requested and record_audio_denied_count.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ads.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /** A screen that asks through PermissionHelper, as the app's screens do. */
    public static class AskingActivity extends BaseActivity {
        /**
         * Each callback appends, so a repeated report shows up as a second entry rather than
         * replacing the first.
         */
        final List<String> results = new ArrayList<>();
        PermissionHelper helper;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The helper is created in onCreate, so it exists once setup() in setUp has run.
            helper = new PermissionHelper(this, (type, granted) -> results.add(type + "=" + granted));
        }
    }

    private AskingActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AskingActivity.class).setup().get();
    }

    private void answer(boolean grant) {
        ShadowActivity.PermissionsRequest req = Shadows.shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[req.requestedPermissions.length];
        // 0 and -1 are the values of PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, one
        // for each requested permission.
        for (int i = 0; i < results.length; i++) results[i] = grant ? 0 : -1;
        // Granting in the shadow as well makes later permission checks see the permission as held.
        // The second request in grantedAtOnceOrAfterTheSystemRequest relies on this to be reported
        // at once.
        if (grant) Shadows.shadowOf(activity.getApplication()).grantPermissions(req.requestedPermissions);
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        // Runs whatever the helper posted to the main looper, so its callback has fired before the
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantedAtOnceOrAfterTheSystemRequest() {
        activity.helper.requestPermission(PermissionType.CONTACTS);
        assertNotNull("never asked: the system request is launched", Shadows.shadowOf(activity).getLastRequestedPermission());
        // The flag is set when the system request goes out and is cleared by the grant, as the
        // later assertion checks.
        assertTrue(activity.helper.getPrefs().getBoolean("contacts_requested", false));
        answer(true);
        assertEquals("[CONTACTS=true]", activity.results.toString());
        assertFalse("a grant clears the stored request state", activity.helper.getPrefs().getBoolean("contacts_requested", true));

        activity.helper.requestPermission(PermissionType.CONTACTS);
        assertEquals("already granted: reported at once", "[CONTACTS=true, CONTACTS=true]", activity.results.toString());
    }

    @Test
    public void denialIsCountedAndThenLeadsToTheSettingsDialog() throws Exception {
        activity.helper.requestPermission(PermissionType.RECORD_AUDIO);
        // Sleeping past 300 ms before denying makes the answer count as a slow one, so the denial
        // is reported at once. A quick denial is held back instead, as
        // fastDenialIsReportedAfterItsDelay shows.
        Thread.sleep(350);
        answer(false);
        assertEquals("[RECORD_AUDIO=false]", activity.results.toString());
        assertEquals(1, activity.helper.getPrefs().getInt("record_audio_denied_count", 0));

        // asked before, no rationale offered any more: permanently denied, the dialog leads to the app's settings
        activity.helper.requestPermission(PermissionType.RECORD_AUDIO);
        // This time no system request is made. The helper shows its own dialog, and the positive
        // button opens the app's details screen in system settings.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void fastDenialIsReportedAfterItsDelay() {
        // answer runs right after the request, well inside 300 ms, so the report is held and
        // pendingRequest stays set.
        activity.helper.requestPermission(PermissionType.RECORD_AUDIO);
        answer(false);
        assertTrue("a denial within 300 ms waits", activity.results.isEmpty());
        assertEquals(PermissionType.RECORD_AUDIO, activity.helper.pendingRequest);
        // Advancing the main looper's clock by 500 ms runs the delayed report, which clears
        // pendingRequest and counts the denial.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("[RECORD_AUDIO=false]", activity.results.toString());
        assertNull(activity.helper.pendingRequest);
        assertEquals(1, activity.helper.getPrefs().getInt("record_audio_denied_count", 0));
    }

    @Test
    public void rationaleComesFirstAndNotNowDenies() {
        // With a rationale due, the helper shows its dialog before any system request. Its
        // negative button then reports a denial without asking the system.
        Shadows.shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        activity.helper.requestPermission(PermissionType.CONTACTS);
        assertNull("no system request before the rationale", Shadows.shadowOf(activity).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[CONTACTS=false]", activity.results.toString());
    }

    @Test
    public void writeSettingsAsksInTheSystemSettings() {
        android.app.AppOpsManager ops = activity.getSystemService(android.app.AppOpsManager.class);
        // MODE_ERRORED makes the write-settings op read as not allowed, so the helper shows a
        // dialog that points to system settings instead of a runtime request. Declining the dialog
        // reports false.
        Shadows.shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), activity.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        activity.helper.requestPermission(PermissionType.WRITE_SETTINGS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[WRITE_SETTINGS=false]", activity.results.toString());
    }

    @Test
    public void cancelledRequestIsNotAGrant() throws Exception {
        activity.helper.requestPermission(PermissionType.CONTACTS);
        Thread.sleep(350);
        ShadowActivity.PermissionsRequest req = Shadows.shadowOf(activity).getLastRequestedPermission();
        // Empty arrays mean the request ended without an answer. The helper reports this as a
        // denial, not a grant. The earlier sleep keeps it from being held as a quick denial.
        activity.onRequestPermissionsResult(req.requestCode, new String[0], new int[0]);
        ShadowLooper.idleMainLooper();
        assertEquals("[CONTACTS=false]", activity.results.toString());
    }
}
