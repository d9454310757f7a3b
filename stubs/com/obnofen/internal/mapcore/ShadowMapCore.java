// Stand-in for the obnofen native map engine (libobnofen), which is a renderer and is not rebuilt
// here: a Robolectric shadow for the four native methods of MapCore. Everything else in MapCore is
// plain Java and runs as it is.
package com.obnofen.internal.mapcore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Implements(value = MapCore.class, isInAndroidSdk = false)
public class ShadowMapCore {

    @Implementation
    protected static byte[] genMD5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** x and y are view pixels (y down) where the map centre is drawn; the angle is not used. */
    @Implementation
    protected static int setMapRotateCenter(int x, int y, int angle) {
        EngineStandIn.setRotateCenter(x, y);
        return 0;
    }

    /** The engine's texture memory is not modelled. */
    @Implementation
    protected static void setLowMemory(boolean lowMemory) {
    }

    /** The engine draws no map text. */
    @Implementation
    protected static void clearMapText() {
    }

    @Resetter
    public static void reset() {
        EngineStandIn.reset();
    }
}
