// Stand-in for the obnofen native map engine (libobnofen), which is a renderer and is not rebuilt
// here: a Robolectric shadow for KBitmap's native call, which registers a marker icon, polyline
// texture or ground image with the engine, or removes it.
package com.obnofen.internal.mapcore;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = KBitmap.class, isInAndroidSdk = false)
public class ShadowKBitmap {

    /**
     * Keeps the bitmap's size under its id; a null bitmap removes the id. The size is read during
     * the call, because the Java side recycles the bitmap right after it.
     */
    @Implementation
    protected static int addBitmapNative(Object o, int id, int iRevert) {
        if (o == null) {
            EngineStandIn.removeBitmap(id);
            return 0;
        }
        if (!(o instanceof Bitmap)) {
            return 1;
        }
        Bitmap bitmap = (Bitmap) o;
        EngineStandIn.putBitmap(id, bitmap.getWidth(), bitmap.getHeight(), iRevert);
        return 0;
    }

    @Resetter
    public static void reset() {
        EngineStandIn.reset();
    }
}
