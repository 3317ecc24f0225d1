/*
 * Receives the result of the permission sequence: which type was denied, or that all were granted.
 */
package app.recording;

import app.permission.PermissionType;

public interface PermissionListener {
    void onPermissionDenied(PermissionType type);

    void onPermissionsGranted();
}
