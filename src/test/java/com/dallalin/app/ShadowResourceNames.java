/*
 * Robolectric shadow of AssetManager's native identifier lookup. It drops a leading '@' from the
 * resource name and passes everything else unchanged to the stock ShadowArscAssetManager14
 * implementation, including null names, the type and the package.
 */
package com.dallalin.app;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix, not app code: Android's resource-name parser skips a leading '@' ("@drawable/x"), so
 * Resources.getIdentifier("@drawable/ic_intro_dot_indicator", ...) finds the drawable on a device (the intro
 * does this); Robolectric 4.18's port of the parser doesn't. This shadow strips the '@' before the lookup.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowResourceNames extends ShadowArscAssetManager14 {

    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        // Only one leading '@' is removed, so "@drawable/x" becomes "drawable/x". A null name is
        // passed through untouched, which avoids calling startsWith on it.
        return ShadowArscAssetManager14.nativeGetResourceIdentifier(ptr,
                name != null && name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }
}
