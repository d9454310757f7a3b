/*
 * Process-wide registry with a single instance: overlays by string id, removal callbacks keyed by
 * a bridge object, tile providers by overlay id, the highest z-index so far and one shared default
 * marker bitmap. addOverlay fills both the overlay map and the callback map, and each
 * removeOverlay overload clears one of them. The default marker bitmap lives only while overlays
 * are registered: removing the last one recycles it, and the next getDefaultMarkerIcon call builds
 * it again. The tile disk cache path is worked out once and kept in a static field.
 */
package com.obnofen.internal.maps.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import com.obnofen.api.maps.model.BitmapDescriptor;
import com.obnofen.api.maps.model.BitmapDescriptorFactory;
import com.obnofen.api.maps.model.TileProvider;
import com.obnofen.internal.driver.base.GlobalSettings;
import com.obnofen.internal.driver.base.Tools;
import com.obnofen.internal.maps.KMapInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class KOverlayManager {
    private static final KOverlayManager INSTANCE = new KOverlayManager();
    /**
     * Independent of the counter inside KOverlay; both start at 1.
     */
    private static final AtomicInteger overlayIdAssigner = new AtomicInteger();

    private HashMap<String, KOverlay> m_mapOverlay = new HashMap<String, KOverlay>();

    private HashMap<String, TileProvider> m_mapTileProvider = new HashMap<String, TileProvider>();

    private float m_topZIndex = 0.0f;

    public static String strTileDistCachePath = null;

    private HashMap<Object, OnOverlayListener> m_mapOverlayListener =  new HashMap<Object, OnOverlayListener>();
    public interface OnOverlayListener {
        void onRemove(Object bridge);
    }

    KOverlayManager() {

    }

    public static KOverlayManager getInstance() {
        return INSTANCE;
    }

    public static int assignId() {
        return overlayIdAssigner.incrementAndGet();
    }

    /**
     * Empties only the overlay map; tile providers, removal callbacks and the default marker stay
     * as they are.
     */
    public void clear() {
        m_mapOverlay.clear();
    }

    /**
     * Both maps keep one entry per key, so reusing strId or bridge replaces the earlier overlay or
     * listener.
     */
    public void addOverlay(String strId, KOverlay overlay, Object bridge, OnOverlayListener listener) {
        m_mapOverlay.put(strId, overlay);
        m_mapOverlayListener.put(bridge, listener);
    }

    public KOverlay findOverlay(String strId) {
        return m_mapOverlay.get(strId);
    }

    public void removeOverlay(String strId) {
        m_mapOverlay.remove(strId);
        // The size check runs after the removal, so removing the last overlay recycles the shared
        // marker; the field is nulled so getDefaultMarkerIcon builds a new bitmap instead of
        // handing out a recycled one.
        if(m_mapOverlay.size() <= 0 && defaultMarker != null) {
            defaultMarker.recycle();
            defaultMarker = null;
        }
    }

    /**
     * Runs the registered onRemove callback, if any, then forgets it; a null bridge is ignored,
     * and only the callback map changes here.
     */
    public void removeOverlay(Object bridge) {
        if(null != bridge)
        {
            OnOverlayListener listener = m_mapOverlayListener.get(bridge);
            if(null !=listener)
            {
                listener.onRemove(bridge);
            }

            m_mapOverlayListener.remove(bridge);
        }
    }

    /**
     * Does not store the result, so callers must pass it to updateTopIndex or every call returns
     * the same value. Example: with top 0.0 this gives 0.1; after updateTopIndex(0.1f) the next
     * call gives about 0.2.
     */
    public float generateTopZIndex() {
        return m_topZIndex + 0.1f;
    }

    public void updateTopIndex(float zIndex) {
        // Compares the raw IEEE bit patterns as ints; for non-negative floats this orders the same
        // as the values, so 0.2f replaces a stored 0.1f.
        if(Float.floatToIntBits(zIndex) > Float.floatToIntBits(m_topZIndex))  {
            m_topZIndex = zIndex;
        }
    }

    public void addTileProvider(KTileOverlay tileOverlay) {
        // Keyed by the tile overlay's id; a later tile overlay with the same id replaces the
        // provider.
        m_mapTileProvider.put(tileOverlay.getId(), tileOverlay.m_Options.getTileProvider());
    }

    public TileProvider getTileProvider(String strId) {
        return m_mapTileProvider.get(strId);
    }

    public void removeTileProvider(String strId) {
        m_mapTileProvider.remove(strId);
    }

    public static String getDefaultTileDiskCachePath() {

        // Worked out once per process; later calls return the stored path without checking the
        // directory again.
        if(strTileDistCachePath == null) {
            // 缓存
            String strSuffixPath = "/obnofen/tilecache";

            try {
                PackageInfo packageInfo =
                        GlobalSettings.getInstance().getContext().getPackageManager().getPackageInfo(GlobalSettings.getInstance().getContext().getPackageName(),
                                PackageManager.GET_SIGNATURES);
                // The package name replaces the default "obnofen" segment. If the package lookup
                // fails, the default suffix is kept.
                strSuffixPath = "/" + packageInfo.packageName + "/tilecache";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // 取外置SD卡
            boolean bFind = false;
            // Mount points are tried in list order, and the first one where the suffix directory
            // exists or can be created wins; a mount "/storage/x" gives "/storage/x/<package
            // name>/tilecache".
            Tools tools = new Tools(GlobalSettings.getInstance().getApplicationContext());
            ArrayList<String> arrMountList = tools.getMountPoints();
            if(arrMountList != null) {
                if(arrMountList.size() > 0 ) {
                    for(String path: arrMountList) {
                        String strTmp = path + strSuffixPath;
                        File tmpfile= new File(strTmp);
                        if (!tmpfile.exists()) {
                            if(!tmpfile.mkdirs())
                                continue;
                        }
                        strTileDistCachePath = strTmp;
                        bFind = true;
                        break;
                    }
                }
            }

            // Fallback when no mount point worked: the app cache directory, replaced by the
            // external storage directory plus the suffix while that storage is mounted.
            if(!bFind) {
                strTileDistCachePath =GlobalSettings.getInstance().getContext().getCacheDir().getAbsolutePath();
                // SD卡存在
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    strTileDistCachePath = Environment.getExternalStorageDirectory() + strSuffixPath;
                }

                File file = new File(strTileDistCachePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }

        return strTileDistCachePath;
    }
    /**
     * 默认的marker图标
     */
    public Bitmap defaultMarker = null;
    /**
     * Package-private. Scales the asset by DPI/320: a 480 DPI screen gives 1.5, so a 40x60 image
     * becomes 60x90, while 160 DPI gives 0.5. The scaled bitmap is built once and reused by later
     * calls until removeOverlay recycles it.
     */
    BitmapDescriptor getDefaultMarkerIcon()
    {
        if(defaultMarker == null)
        {
            BitmapDescriptor srcDescriptor = BitmapDescriptorFactory.fromAsset("obnofen/mapres/default_marker.png");
            Bitmap src = srcDescriptor.getBitmap();
            float scale = KMapInitializer.getInstance().getDPI() / 320.0f;
            Matrix matrix = new Matrix();
            matrix.postScale(scale,scale);
            defaultMarker = Bitmap.createBitmap(src, 0, 0, src.getWidth(),src.getHeight(), matrix, true);
        }
        return BitmapDescriptorFactory.fromBitmap(defaultMarker);
    }
}
