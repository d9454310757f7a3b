// Stand-in for the obnofen native map engine (libobnofen), which is a renderer and is not rebuilt
// here: a Robolectric shadow that gives every native method of MapJni a plain Java body, backed
// by EngineStandIn (map engine) and OfflineCatalogStandIn (offline catalog).
package com.obnofen.internal.mapcore;

import android.graphics.Bitmap;

import com.obnofen.internal.mapcore.offlinemap.entity.CityInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.MapdataInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.ProvinceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;

@Implements(value = MapJni.class, isInAndroidSdk = false)
public class ShadowMapJni {

    /** The parameters are named (seqNo, eventID, buff) but every caller passes (command, size, buffer). */
    @Implementation
    protected static int JNIAPI(final int seqNo, final int eventID, final byte[] buff) {
        return EngineStandIn.jniapi(seqNo, eventID, buff);
    }

    @Implementation
    protected static int registerStaticCallback(final String pluginName, final String callbackName,
            final String extra, final int extId) {
        EngineStandIn.registerCallback(pluginName, callbackName, extra);
        return 0;
    }

    @Implementation
    protected static int unregisterCallback(final int eventId) {
        return 0;
    }

    @Implementation
    protected static void init(final String path) {
        synchronized (EngineStandIn.LOCK) {
            EngineStandIn.current().catalog.init(path);
        }
    }

    @Implementation
    protected static void destroy() {
    }

    @Implementation
    protected static ArrayList<CityInfo> GetAllMunicipality() {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.municipalities();
        }
    }

    @Implementation
    protected static void setCityinfo(CityInfo city) {
        synchronized (EngineStandIn.LOCK) {
            EngineStandIn.current().catalog.setCity(city);
        }
    }

    @Implementation
    protected static void setProvinceinfo(ProvinceInfo province) {
        synchronized (EngineStandIn.LOCK) {
            EngineStandIn.current().catalog.setProvince(province);
        }
    }

    @Implementation
    protected static void setMapdatainfo(MapdataInfo data) {
        synchronized (EngineStandIn.LOCK) {
            EngineStandIn.current().catalog.setDataFile(data);
        }
    }

    @Implementation
    protected static CityInfo getitemBycityname(String cityname) {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.cityInfoByName(cityname);
        }
    }

    @Implementation
    protected static CityInfo getitemBycitycode(String citycode) {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.cityByCode(citycode);
        }
    }

    @Implementation
    protected static ProvinceInfo getitemByprovincename(String provincename) {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.provinceInfoByName(provincename);
        }
    }

    @Implementation
    protected static ProvinceInfo getitemByprovincecode(String provincecode) {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.provinceByCode(provincecode);
        }
    }

    @Implementation
    protected static ArrayList<MapdataInfo> getDownloadinfoByname(String mapname) {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.filesByName(mapname, false);
        }
    }

    @Implementation
    protected static ArrayList<MapdataInfo> getDownloadinfoBycode(String mapcode) {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.filesByCode(mapcode);
        }
    }

    @Implementation
    protected static ProvinceInfo getNationdatainfo(String nationcode) {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.nationInfo();
        }
    }

    @Implementation
    protected static ArrayList<CityInfo> getCitylist() {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.cityList();
        }
    }

    @Implementation
    protected static ArrayList<ProvinceInfo> getProvincelist() {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.provinceList();
        }
    }

    @Implementation
    protected static ArrayList<MapdataInfo> getRemoveinfo(String mapname) {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.removeFiles(mapname);
        }
    }

    @Implementation
    protected static int getCitylistVersion() {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.listVersion();
        }
    }

    @Implementation
    protected static ArrayList<MapdataInfo> getDownloadinfoByprovincename(String provincename) {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.filesByName(provincename, true);
        }
    }

    @Implementation
    protected static void drawIntoBitmap(Bitmap bitmap, int buff, int img) {
    }

    /** The level-3 list is never fetched by live code. */
    @Implementation
    protected static int getLvl3Version() {
        return 0;
    }

    /** The parameters are named (data, len) but are (path, list or file type). */
    @Implementation
    protected static void parserMapfile(String data, int len) {
        synchronized (EngineStandIn.LOCK) {
            EngineStandIn.current().catalog.parse(data, len);
        }
    }

    @Implementation
    protected static void setSavepath(String path) {
        synchronized (EngineStandIn.LOCK) {
            EngineStandIn.current().catalog.setSavePath(path);
        }
    }

    @Implementation
    protected static String getSavepath() {
        synchronized (EngineStandIn.LOCK) {
            return EngineStandIn.current().catalog.savePath();
        }
    }

    /** The offline service address, from the system property obnofen.offline.url ("" when unset). */
    @Implementation
    protected static String getOfflineURL(byte[] cmd) {
        return OfflineCatalogStandIn.offlineUrl();
    }

    @Implementation
    protected static int getServerIndex() {
        return EngineStandIn.serverIndex(null);
    }

    @Implementation
    protected static void setServerIndex(int index) {
        EngineStandIn.serverIndex(index);
    }

    @Implementation
    protected static void setRTICServer(String server) {
        EngineStandIn.setRticServer(server);
    }

    /** The traffic server: the one set, else the system property obnofen.rtic.url, else null. */
    @Implementation
    protected static String getRTICServer() {
        return EngineStandIn.rticServer();
    }

    @Implementation
    protected static void setUseHttps(int ishttps) {
        EngineStandIn.useHttps(ishttps);
    }

    @Implementation
    protected static int getUseHttps() {
        return EngineStandIn.useHttps(null);
    }

    /** True for a city code of the catalog. */
    @Implementation
    protected static boolean isRTICCityExist(int cityid) {
        return EngineStandIn.isRticCity(cityid);
    }

    @Resetter
    public static void reset() {
        EngineStandIn.reset();
    }
}
