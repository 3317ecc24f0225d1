/*
 * Receives the results of the three launchers registered by PermissionHelper, with kind naming the
 * source: 0 for the runtime permission request, 1 for the app details screen, 2 for the
 * write-settings screen. Kind 0 checks the helper's flags, then reports a grant, reports a denial,
 * or defers a denial that came back too quickly; kinds 1 and 2 recheck the permission and report
 * that.
 */
package app.permission;

import app.coroutine.DispatchRunnable;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class PermissionResultCallback implements ActivityResultCallback {
    public final int kind;
    public final PermissionHelper helper;

    public PermissionResultCallback(PermissionHelper helper, int kind) {
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final void onActivityResult(Object object) {
        switch (this.kind) {
            case 0: {
                // The map holds one Boolean per requested permission; an empty map leaves
                // allGranted false, so it counts as a denial.
                Map map = (Map) object;
                PermissionHelper permissionHelper = this.helper;
                // awaitingResult is set only by launchRequest, so a result without it belongs to
                // no request this helper started.
                if (!permissionHelper.awaitingResult) {
                    Log.w("AppPermissionHelper", "    -> IGNORED: Not waiting for result (possibly stale callback from Activity recreation)");
                    return;
                }
                if (permissionHelper.resultHandled) {
                    Log.w("AppPermissionHelper", "    -> IGNORED: Result already handled");
                    return;
                }
                PermissionType requestType = permissionHelper.pendingRequest;
                if (requestType == null) {
                    Log.w("AppPermissionHelper", "    currentRequestType is null, ignoring callback");
                    return;
                }
                // Both flags change before any reporting, so a second delivery of this result
                // stops at the checks above.
                permissionHelper.resultHandled = true;
                permissionHelper.awaitingResult = false;
                Collection values = map.values();
                boolean allGranted = !map.isEmpty();
                Iterator iterator = values.iterator();
                while (iterator.hasNext()) {
                    if (!(Boolean) iterator.next()) {
                        allGranted = false;
                        break;
                    }
                }
                // Example: requestStartedAt 10000 and now 10120 give elapsed 120, a fast deny; now
                // 11500 gives 1500, a normal denial. A negative elapsed falls to the normal
                // branch.
                long elapsed = System.currentTimeMillis() - permissionHelper.requestStartedAt;
                if (allGranted) {
                    permissionHelper.resetRequestState(requestType);
                    permissionHelper.pendingRequest = null;
                    permissionHelper.notifyResult(requestType, true);
                } else if (0L <= elapsed && elapsed < 300L) {
                    // A denial this fast is handled separately after a short delay
                    Log.w("AppPermissionHelper", "    -> FAST DENY detected! (" + elapsed + "ms < 300ms)");
                    // pendingRequest stays set and nothing is reported yet; DispatchRunnable gets
                    // the helper and type after 500 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(20, permissionHelper, requestType), 500L);
                } else {
                    // The denial count grows by one while the _requested flag stays true.
                    permissionHelper.recordDenial(requestType);
                    permissionHelper.pendingRequest = null;
                    permissionHelper.notifyResult(requestType, false);
                }
                return;
            }
            case 1: {
                PermissionHelper permissionHelper = this.helper;
                PermissionType permissionType = permissionHelper.pendingRequest;
                // With no pending request the return from settings is ignored.
                if (permissionType != null) {
                    boolean granted = permissionHelper.isGranted(permissionType);
                    permissionHelper.notifyResult(permissionType, granted);
                    permissionHelper.pendingRequest = null;
                }
                return;
            }
            default: {
                PermissionHelper permissionHelper = this.helper;
                PermissionType permissionType = permissionHelper.pendingRequest;
                if (permissionType != null) {
                    boolean granted = Settings.System.canWrite(permissionHelper.activity);
                    permissionHelper.notifyResult(permissionType, granted);
                    permissionHelper.pendingRequest = null;
                }
                return;
            }
        }
    }
}
