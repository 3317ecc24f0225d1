/*
 * Handles the buttons of the permission dialogs built by PermissionHelper, with kind choosing the
 * action: kind 0 starts the system request, and every other kind reports a denial.
 */
package app.permission;

import android.content.DialogInterface;

public final class RationaleDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PermissionHelper helper;
    public final PermissionType permission;

    public RationaleDialogListener(PermissionHelper helper, PermissionType permission, int kind) {
        this.kind = kind;
        this.helper = helper;
        this.permission = permission;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            // The helper's dialog reference is cleared, then launchRequest starts the system
            // request and sets awaitingResult.
            case 0:
                dialogInterface.dismiss();
                this.helper.dialog = null;
                this.helper.launchRequest(this.permission);
                return;
            // Kinds 1 and 2 behave the same: denial is reported only if resultHandled was still
            // false, and setting it first keeps a later callback from reporting this request
            // again.
            case 1:
                dialogInterface.dismiss();
                this.helper.dialog = null;
                if (!this.helper.resultHandled) {
                    this.helper.resultHandled = true;
                    this.helper.pendingRequest = null;
                    this.helper.notifyResult(this.permission, false);
                    return;
                }
                return;
            default:
                dialogInterface.dismiss();
                this.helper.dialog = null;
                if (!this.helper.resultHandled) {
                    this.helper.resultHandled = true;
                    this.helper.pendingRequest = null;
                    this.helper.notifyResult(this.permission, false);
                    return;
                }
                return;
        }
    }
}
