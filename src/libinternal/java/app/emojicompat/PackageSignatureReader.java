/*
 * Returns the signatures from the named package's PackageInfo; an unknown name makes
 * getPackageInfo throw NameNotFoundException, which passes straight to the caller.
 */
package app.emojicompat;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import settings.DefaultSettingsTransform;

public final class PackageSignatureReader extends DefaultSettingsTransform {
    @Override
    public final Signature[] getSignatures(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(str, 64).signatures;
    }
}
