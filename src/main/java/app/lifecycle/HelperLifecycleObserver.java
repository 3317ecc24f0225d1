/*
 * Watches the screen that owns a PermissionHelper. Kind 1 stays for the screen's life: on resume
 * it completes a request granted while a dialog was open (resolvePendingRequest), on destroy it
 * closes the helper's dialog. Kind 3 carries a rationale postponed because the screen was not yet
 * resumed, shows it on the next resume and removes itself.
 */
package app.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.permission.PermissionHelper;
import app.permission.PermissionType;

public final class HelperLifecycleObserver implements LifecycleEventObserver {
    public final int kind;
    public final PermissionHelper helper;
    public final PermissionType type;

    public HelperLifecycleObserver(PermissionHelper helper, int kind) {
        this(kind, helper, null);
    }

    public HelperLifecycleObserver(int kind, PermissionHelper helper, PermissionType type) {
        this.kind = kind;
        this.helper = helper;
        this.type = type;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (kind == 3) {
            if (event == Lifecycle.Event.ON_RESUME) {
                source.getLifecycle().removeObserver(this);
                // Shown only while this request is still the helper's current one.
                if (helper.pendingRequest == type) {
                    helper.showRationale(type);
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            helper.resolvePendingRequest();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            if (helper.dialog != null) {
                helper.dialog.dismiss();
                helper.dialog = null;
            }
        }
    }
}
