/*
 * Runs one permission request at a time for a BaseActivity: requestPermission either answers at
 * once, shows a rationale, shows a permanently-denied dialog leading to app settings, or launches
 * the system request. Launchers registered in the constructor hand results to
 * PermissionResultCallback, and the dialog listeners call back into launchRequest and
 * notifyResult. The public fields are the state shared with those classes: pendingRequest,
 * awaitingResult and resultHandled. Per-type preferences record whether a type was ever asked and
 * how many denials followed.
 */
package app.permission;

import app.ads.BaseActivity;
import app.coroutine.ResourceCloser;
import app.lifecycle.HelperLifecycleObserver;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import android.content.Intent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zalledex.ringtone.R;

public final class PermissionHelper {
    public final BaseActivity activity;
    public final ActivityResultLauncher<Intent> appSettingsLauncher;
    /**
     * True only between launchRequest and the kind 0 result; resolvePendingRequest does nothing
     * while it is set.
     */
    public boolean awaitingResult;
    public AlertDialog dialog;
    public final ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Type of the request in progress; null once a result was reported or the request was dropped.
     */
    public PermissionType pendingRequest;
    public final Lazy<Object> prefs = LazyKt.lazy(new ResourceCloser(this, 10));
    public final PermissionListener resultHandler;
    /**
     * Guards against reporting one request twice; checked by the dialog listeners, the result
     * callback and resolvePendingRequest.
     */
    public boolean resultHandled;
    /**
     * Milliseconds at launchRequest, compared against 300 ms to detect a fast deny.
     */
    public long requestStartedAt;
    public final ActivityResultLauncher<Intent> writeSettingsLauncher;

    public PermissionHelper(BaseActivity baseActivity, PermissionListener permissionListener) {
        this.activity = baseActivity;
        this.resultHandler = permissionListener;
        // Each launcher gets its own callback kind: 0 for the permission request, 1 for app
        // details, 2 for write settings.
        PermissionResultCallback permissionResultCallback = new PermissionResultCallback(this, 0);
        this.permissionLauncher = baseActivity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissionResultCallback);
        permissionResultCallback = new PermissionResultCallback(this, 1);
        this.appSettingsLauncher = baseActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), permissionResultCallback);
        permissionResultCallback = new PermissionResultCallback(this, 2);
        this.writeSettingsLauncher = baseActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), permissionResultCallback);
        baseActivity.getLifecycle().addObserver(new HelperLifecycleObserver(this, 1));
    }

    /**
     * Completes a pending request that became granted while no system request is awaited, as when
     * a rationale or settings dialog is still open; it closes that dialog, clears stored denial
     * state and reports success once.
     */
    public final void resolvePendingRequest() {
        PermissionType permissionType = this.pendingRequest;
        if (permissionType != null && !this.resultHandled && !this.awaitingResult && this.isGranted(permissionType)) {
            this.resultHandled = true;
            AppCompatDialog shownDialog = this.dialog;
            if (shownDialog != null) {
                shownDialog.dismiss();
                this.dialog = null;
            }
            this.resetRequestState(permissionType);
            this.pendingRequest = null;
            this.notifyResult(permissionType, true);
        }
    }

    public final void resetRequestState(PermissionType permissionType) {
        // Writes <key>_requested false and <key>_denied_count 0 together, so the next request is
        // treated as a first ask.
        this.getPrefs().edit().putBoolean(permissionType.getKey().concat("_requested"), false).putInt(permissionType.getKey().concat("_denied_count"), 0).apply();
    }

    public final void notifyResult(PermissionType permissionType, boolean granted) {
        this.resultHandler.onRequestHandled(permissionType, granted);
    }

    public final SharedPreferences getPrefs() {
        Object value = this.prefs.getValue();
        // getClass() throws NullPointerException if the holder yields null, before the cast.
        value.getClass();
        return (SharedPreferences) value;
    }

    /**
     * WRITE_SETTINGS is checked with Settings.System.canWrite; other types need every listed
     * permission to give 0 from ContextCompat.checkSelfPermission, and an empty list counts as granted.
     */
    public final boolean isGranted(PermissionType requestType) {
        Activity activity = this.activity;
        if (requestType == PermissionType.WRITE_SETTINGS) {
            return Settings.System.canWrite(activity);
        }
        String[] permissions = requestType.getPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != 0) {
                return false;
            }
        }
        return true;
    }

    public final void recordDenial(PermissionType permissionType) {
        // Example: a stored count of 2 becomes 3; a missing key reads as 0 and becomes 1.
        String key = permissionType.getKey().concat("_denied_count");
        int count = this.getPrefs().getInt(key, 0);
        this.getPrefs().edit().putInt(key, count + 1).apply();
    }

    public final void launchRequest(PermissionType permission) {
        // The _requested flag is stored before launching, so a later requestPermission recognises
        // a type asked before.
        this.getPrefs().edit().putBoolean(permission.getKey().concat("_requested"), true).apply();
        this.awaitingResult = true;
        this.resultHandled = false;
        this.requestStartedAt = System.currentTimeMillis();
        String[] stringArray = permission.getPermissions();
        this.permissionLauncher.launch(stringArray);
    }

    /**
     * Resets the flags for a new request, then chooses in order: write-settings dialog, immediate
     * answer, rationale dialog, permanently-denied dialog, or a direct system request.
     */
    public final void requestPermission(PermissionType requestType) {
        this.pendingRequest = requestType;
        this.resultHandled = false;
        this.awaitingResult = false;
        BaseActivity activity = this.activity;
        PermissionType writeSettings = PermissionType.WRITE_SETTINGS;
        if (requestType == writeSettings) {
            if (Settings.System.canWrite(activity)) {
                this.notifyResult(writeSettings, true);
                this.pendingRequest = null;
                return;
            }
            // When no dialog can be shown, write settings is reported as denied instead of being
            // left pending.
            if (activity.isFinishing() || activity.isDestroyed()) {
                Log.w("AppPermissionHelper", "Activity is finishing/destroyed, cannot show WRITE_SETTINGS dialog");
                this.notifyResult(writeSettings, false);
                this.pendingRequest = null;
                return;
            }
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity).setTitle(R.string.permission_required).setMessage(writeSettings.getRationale()).setPositiveButton(R.string.btn_go_to_settings, new SettingsDialogListener(this, 0)).setNegativeButton(R.string.btn_cancel, new SettingsDialogListener(this, 1)).setCancelable(false);
            this.dialog = this.showDialog(builder);
            return;
        }
        // A type with no permissions to ask for is reported as granted at once.
        if (requestType.getPermissions().length == 0) {
            this.notifyResult(requestType, true);
            this.pendingRequest = null;
            return;
        }
        if (this.isGranted(requestType)) {
            this.notifyResult(requestType, true);
            this.pendingRequest = null;
            return;
        }
        for (String permission : requestType.getPermissions()) {
            // If shouldShowRequestPermissionRationale is true for any listed permission, the rationale dialog is shown and the
            // request waits for its buttons.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) continue;
            this.showRationale(requestType);
            return;
        }
        // Asked before and no rationale is offered any more: the permission was denied permanently
        if (this.getPrefs().getBoolean(requestType.getKey().concat("_requested"), false) && !this.isGranted(requestType)) {
            for (String permission : requestType.getPermissions()) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) continue;
                this.launchRequest(requestType);
                return;
            }
            // The request is dropped here without any report to the listener.
            if (activity.isFinishing() || activity.isDestroyed()) {
                Log.w("AppPermissionHelper", "    -> Activity is finishing/destroyed, cannot show dialog");
                this.pendingRequest = null;
                return;
            }
            // Below RESUMED the method returns with pendingRequest still set and no dialog shown.
            if (activity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) < 0) {
                Log.w("AppPermissionHelper", "    -> Activity not in RESUMED state, postponing dialog");
                return;
            }
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity).setTitle(R.string.permission_required);
            int messageId;
            // Ordinal 0 picks its message by SDK level: 33 and above use the media audio text,
            // lower levels the storage text.
            switch (requestType.ordinal()) {
                default: {
                    throw new NoWhenBranchMatchedException();
                }
                case 4: {
                    messageId = R.string.permission_write_settings_denied_permanently;
                    break;
                }
                case 3: {
                    messageId = R.string.permission_notification_denied_permanently;
                    break;
                }
                case 2: {
                    messageId = R.string.permission_contacts_denied_permanently;
                    break;
                }
                case 1: {
                    messageId = R.string.permission_record_audio_denied_permanently;
                    break;
                }
                case 0: {
                    if (Build.VERSION.SDK_INT >= 33) {
                        messageId = R.string.permission_media_audio_denied_permanently;
                        break;
                    }
                    messageId = R.string.permission_storage_denied_permanently;
                }
            }
            // Go to settings opens this app's details screen; Cancel reports denial through
            // RationaleDialogListener kind 1.
            MaterialAlertDialogBuilder dialogBuilder = builder.setMessage(messageId).setPositiveButton(R.string.btn_go_to_settings, new SettingsDialogListener(this, 2)).setNegativeButton(R.string.btn_cancel, new RationaleDialogListener(this, requestType, 1)).setCancelable(false);
            this.dialog = this.showDialog(dialogBuilder);
            return;
        }
        // Not granted, no rationale and never asked: the system request is launched directly.
        this.launchRequest(requestType);
    }

    /**
     * Returns the shown dialog, or null when the activity is finishing or destroyed or the window
     * token is invalid; callers that keep the result then hold null in dialog.
     */
    public final AlertDialog showDialog(MaterialAlertDialogBuilder materialAlertDialogBuilder) {
        Activity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.w("AppPermissionHelper", "Skip showing dialog because activity is finishing or destroyed");
            return null;
        }
        try {
            return materialAlertDialogBuilder.show();
        }
        catch (WindowManager.BadTokenException badTokenException) {
            Log.e("AppPermissionHelper", "Failed to show dialog due to invalid window token", badTokenException);
            return null;
        }
    }

    public final void showRationale(PermissionType requestType) {
        BaseActivity activity = this.activity;
        Lifecycle lifecycle = activity.getLifecycle();
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (lifecycle.getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.activity).setTitle(R.string.permission_required).setMessage(requestType.getRationale()).setPositiveButton(R.string.btn_continue, new RationaleDialogListener(this, requestType, 0)).setNegativeButton(R.string.btn_not_now, new RationaleDialogListener(this, requestType, 2)).setCancelable(false);
                // Continue launches the system request via kind 0; Not now reports denial via kind
                // 2.
                this.dialog = this.showDialog(builder);
                return;
            }
            Log.w("AppPermissionHelper", "    -> Activity not in RESUMED state, postponing dialog");
            // Not yet resumed: an observer carrying this request is added to the lifecycle instead
            // of showing the dialog now.
            lifecycle.addObserver(new HelperLifecycleObserver(3, this, requestType));
            return;
        }
        // A finishing or destroyed activity drops the request by clearing pendingRequest without
        // notifying the listener.
        Log.w("AppPermissionHelper", "    -> Activity is finishing/destroyed, cannot show dialog");
        this.pendingRequest = null;
    }
}
