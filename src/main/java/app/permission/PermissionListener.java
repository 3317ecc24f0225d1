/*
 * Declares the listener that notifyResult calls with each request's type and outcome.
 */
package app.permission;

public interface PermissionListener {
    public void onRequestHandled(PermissionType permissionType, boolean granted);
}
