/*
 * The constructor snapshots the grant status into three flags, counting storage as granted from
 * API 30 and notifications as granted below API 33. Each requestNextPermission call issues at most
 * one request, for the first missing permission. It must be called again after each result to move
 * on, and it reports success to the listener once nothing is left to ask. The flags are not
 * changed elsewhere: onRequestHandled sets the flag of each granted type. hasAllPermissions
 * ignores them and queries the helper live.
 */
package app.recording;

import android.os.Build;

import app.ads.BaseActivity;
import app.permission.PermissionHelper;
import app.permission.PermissionType;

/**
 * Sequences the runtime permissions needed to record: RECORD_AUDIO, then storage (only below
 * API 30), then notifications (only on API 33+). Requests them one at a time.
 */
public final class PermissionGate implements app.permission.PermissionListener {
    public final PermissionListener callback;
    public final PermissionHelper permissionHelper;
    public boolean hasRecordAudio = false;
    public boolean hasStorage = false;
    public boolean hasNotification = false;
    /**
     * Set once the notification request has been issued, so that permission is never requested a
     * second time.
     */
    public boolean notificationRequested = false;

    public PermissionGate(BaseActivity activity, PermissionListener callback) {
        this.callback = callback;
        this.permissionHelper = new PermissionHelper(activity, this);
        this.hasRecordAudio = this.permissionHelper.isGranted(PermissionType.RECORD_AUDIO);
        // From API 30 storage is treated as already granted.
        this.hasStorage = Build.VERSION.SDK_INT <= 29
                ? this.permissionHelper.isGranted(PermissionType.STORAGE)
                : true;
        // Below API 33 the notification permission is treated as already granted.
        this.hasNotification = Build.VERSION.SDK_INT >= 33
                ? this.permissionHelper.isGranted(PermissionType.NOTIFICATION)
                : true;
    }

    public final boolean hasAllPermissions() {
        // Queries the helper each time, so grants made after construction are seen even though the
        // flags are not updated here.
        if (this.permissionHelper.isGranted(PermissionType.RECORD_AUDIO)) {
            boolean storageOk = Build.VERSION.SDK_INT <= 29
                    ? this.permissionHelper.isGranted(PermissionType.STORAGE)
                    : true;
            if (storageOk) {
                boolean notificationOk = Build.VERSION.SDK_INT < 33
                        ? true
                        : this.permissionHelper.isGranted(PermissionType.NOTIFICATION);
                if (notificationOk) return true;
            }
        }
        return false;
    }

    public final void requestNextPermission() {
        if (!this.hasRecordAudio) {
            this.permissionHelper.requestPermission(PermissionType.RECORD_AUDIO);
        } else if (Build.VERSION.SDK_INT <= 29 && !this.hasStorage) {
            this.permissionHelper.requestPermission(PermissionType.STORAGE);
        } else if (Build.VERSION.SDK_INT >= 33 && !this.hasNotification && !this.notificationRequested) {
            // The notification permission is only asked for once
            this.notificationRequested = true;
            this.permissionHelper.requestPermission(PermissionType.NOTIFICATION);
        } else {
            // Reached when every needed flag is set, or when only notifications remain and they
            // were already asked for.
            this.callback.onPermissionsGranted();
        }
    }

    /**
     * The helper's answer: a grant sets that type's flag and moves on to the next missing
     * permission; a denied notification permission is not needed to record, so the sequence goes
     * on; any other denial ends it at the callback.
     */
    @Override
    public final void onRequestHandled(PermissionType type, boolean granted) {
        if (granted) {
            if (type == PermissionType.RECORD_AUDIO) {
                this.hasRecordAudio = true;
            } else if (type == PermissionType.STORAGE) {
                this.hasStorage = true;
            } else if (type == PermissionType.NOTIFICATION) {
                this.hasNotification = true;
            }
            this.requestNextPermission();
        } else if (type == PermissionType.NOTIFICATION) {
            this.requestNextPermission();
        } else {
            this.callback.onPermissionDenied(type);
        }
    }
}
