/*
 * Handles the buttons of dialogs that send the user to system settings; kind 0 opens the
 * write-settings screen, kind 1 cancels a write-settings request, and any other kind opens this
 * app's details screen.
 */
package app.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PermissionHelper helper;

    public SettingsDialogListener(PermissionHelper helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                dialogInterface.dismiss();
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                // The write-settings screen is aimed at this package through a package: URI; its
                // result returns through writeSettingsLauncher to PermissionResultCallback kind 2,
                // which rechecks Settings.System.canWrite.
                intent.setData(Uri.parse("package:" + this.helper.activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.helper.writeSettingsLauncher.launch(intent);
                return;
            case 1:
                dialogInterface.dismiss();
                this.helper.notifyResult(PermissionType.WRITE_SETTINGS, false);
                this.helper.pendingRequest = null;
                return;
            default:
                dialogInterface.dismiss();
                this.helper.dialog = null;
                Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent2.setData(Uri.fromParts("package", this.helper.activity.getPackageName(), null));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // On return from the details screen, PermissionResultCallback kind 1 rechecks
                // isGranted for pendingRequest.
                this.helper.appSettingsLauncher.launch(intent2);
                return;
        }
    }
}
