/*
 * Stand-in for the part of the device's resource runtime that Robolectric's resource tables lack:
 * when a screen's resources change (a ResourcesLoader is added, as Material's colour scheme from a
 * seed colour does), each theme is rebased onto the new asset manager, its styles applied again
 * in order. Without it the theme keeps the old asset manager and loses its styles.
 */
package com.zalledex.ringtone.host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.res.android.CppAssetManager2;
import org.robolectric.res.android.Registries;
import org.robolectric.shadows.ShadowArscAssetManager14;

@Implements(value = AssetManager.class, minSdk = 29)
public class HostAssetManager extends ShadowArscAssetManager14 {
    @Implementation(minSdk = 30)
    protected static void nativeThemeRebase(long ptr, long themePtr, int[] styleIds, boolean[] force, int count) {
        CppAssetManager2.Theme theme = Registries.NATIVE_ASSET_MANAGER_REGISTRY.getNativeObject(ptr).NewTheme();
        for (int i = 0; i < count; i++) theme.ApplyStyle(styleIds[i], force[i]);
        Registries.NATIVE_THEME9_REGISTRY.update(themePtr, theme);
    }
}
