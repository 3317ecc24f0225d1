/*
 * Declares a callback receiving a permission type and whether it was granted.
 */
package app.permission;

public interface ResultCallback {
    public void onResult(PermissionType permissionType, boolean granted);
}
