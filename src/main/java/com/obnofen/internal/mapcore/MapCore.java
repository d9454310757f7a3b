/*
 * Wraps a native map engine behind static Java calls: each method packs its arguments into a byte
 * array with ByteUlit and passes it to MapJni.JNIAPI with an APITYPE operation code. Query methods
 * read the answer back from the same or a fresh array into KInt/KFloat holders, caller objects or
 * return values. Geographic coordinates cross the boundary as 4-byte integers of degrees times
 * 1024*3600, and zoom crosses as 19 minus the zoom. The engine calls back into callByC, which
 * initialize registers before sending its init request; callByC forwards refresh and network
 * requests to Android handlers. FindReq and requestData keep static maps that filter and count
 * repeated network requests.
 */
package com.obnofen.internal.mapcore;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obnofen.api.maps.model.LatLngBounds;
import com.obnofen.api.maps.model.MyTrafficStyle;
import com.obnofen.internal.driver.base.GlobalSettings;
import com.obnofen.internal.driver.base.HttpTool;
import com.obnofen.internal.driver.base.MapTool;
import com.obnofen.internal.driver.broadcastReceiver.NetWorkMonitorReceiver;
import com.obnofen.internal.driver.gesture.MapGestureManager;
import com.obnofen.internal.maps.KCameraUpdate;
import com.obnofen.internal.maps.model.KCameraPosition;
import com.obnofen.internal.maps.model.KLatLng;
import com.obnofen.internal.maps.model.KPoi;
import com.obnofen.internal.maps.model.MyLocationStyle;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("NewApi")
public class MapCore {

    /**
     * Log levels for WriteLog; value() is written as the first 4-byte field of the log buffer,
     * running from 0 for errors up to 5 for the most verbose output.
     */
    public enum NE_LOG_TYPE {
        NE_LLL_ERR(0),
        NE_LLL_WARN(1),
        NE_LLL_NOTICE(2),
        NE_LLL_INFO(3),
        NE_LLL_DEBUG(4),
        NE_LLL_VERBOSE(5);
        private int _value;

        NE_LOG_TYPE(int value) {
            _value = value;
        }

        public int value() {
            return _value;
        }
    }

    // typedef enum
    public enum NE_UserShape_DelRule {
        /**
         * Deletion rules for DelUserShape; value() is sent as the first field, and the id count
         * and id list follow it whichever rule is chosen. With null ids the count goes out as 0.
         */
        NE_UserShape_ALL(0),
        NE_UserShape_ALLCircle(1),
        NE_UserShape_AllLine(2),
        NE_UserShape_AllPolygon(3),
        NE_UserShape_IDs(4),
        NE_UserShape_Not_IDs(5),
        NE_UserShape_Zindex(6),
        NE_UserShape_Not_Zindex(7);
        private int _value;

        NE_UserShape_DelRule(int value) {
            _value = value;
        }

        public int value() {
            return _value;
        }
    }

    public enum NE_MapParam_Object {
        /**
         * Parameter keys for SetConfiguration, where value() is sent as a 4-byte int ahead of a
         * float value. GetConfiguration takes a raw int key instead of this enum.
         */
        NE_Map_MapCenterCursor(0),
        NE_Map_Text(1),
        NE_Map_TextSize(2),
        NE_Map_ShowMap(3),
        NE_Map_Theme(4),
        NE_Map_PitchAngle(5),
        NE_Map_RotateAngle(6),
        NE_Map_LocType(7);
        private int _value;

        NE_MapParam_Object(int value) {
            _value = value;
        }

        public int value() {
            return _value;
        }
    }


    // custom
    static public enum MP_ENUM_SWITCH {
        /**
         * Switch ids for SetMapSwitch and GetMapSwitch; value() is sent as the 4-byte id at offset
         * 0 of their buffers.
         */
        MP_SHOW_BUILDING(0),
        MP_SHOW_TEXT(1),
        MP_SHOW_SKY(2),
        ;
        private int _value;

        MP_ENUM_SWITCH(int value) {
            _value = value;
        }

        public int value() {
            return _value;
        }
    }

    public enum NAVI_MessageType {
        /**
         * The single constant 30001 is the same number callByC handles as its map-refresh case, so
         * the two must stay equal.
         */
        KMESSAGE_MP_REFRESH_MAP(30001);
        private int _value;

        NAVI_MessageType(int value) {
            _value = value;
        }

        public int value() {
            return _value;
        }
    }

    //c接口
    static int APITYPE_Initialize = 1;                            //初始化
    /**
     * Each APITYPE value is passed unchanged as the first JNIAPI argument, so renumbering one
     * changes which native operation the wrapping method invokes; the sequence has gaps, so a
     * value cannot be inferred from its position.
     */
    static int APITYPE_SaveUserData = 2;                            //保存用户点线面
    static int APITYPE_Refresh = 3;                                //刷新地图
    static int APITYPE_SetMapViewport = 4;                       //设置地图窗口的rect信息
    static int APITYPE_GetMapViewport = 5;                       //获取地图视窗信息
    static int APITYPE_ScreenPointToCoord = 6;
    static int APITYPE_CoordToScreenPoint = 7;
    static int APITYPE_SetCoordArea = 8;
    static int APITYPE_SetDPI = 9;
    static int APITYPE_SetConfiguration = 10;
    static int APITYPE_GetConfiguration = 11;
    static int APITYPE_SetMapDispMode = 12;
    static int APITYPE_GetMapDispMode = 13;
    static int APITYPE_SetMapDrawMode = 14;
    static int APITYPE_GetMapDrawMode = 15;
    static int APITYPE_SetMapScaleValue = 16;
    static int APITYPE_GetMapScaleValue = 17;
    static int APITYPE_GetScaleLevelMapping = 18;
    static int APITYPE_SetMapScaleLevel = 19;
    static int APITYPE_GetMapScaleLevel = 20;
    static int APITYPE_SetMaxScale = 21;
    static int APITYPE_GetMaxScale = 22;
    static int APITYPE_SetMinScale = 23;
    static int APITYPE_GetMinScale = 24;
    static int APITYPE_SetMapCenter = 25;
    static int APITYPE_GetMapCenter = 26;
    static int APITYPE_MoveToScreenPt = 27;
    static int APITYPE_GetMapScaleMeterPixel = 28;
    static int APITYPE_AddUserShape = 29;
    static int APITYPE_UpdateUserShape = 33;
    static int APITYPE_DelUserShape = 34;
    static int APITYPE_SetNetworkData = 35;
    static int APITYPE_SetCachePath = 36;
    static int APITYPE_ClearCache = 37;
    static int APITYPE_GetCurCacheSize = 38;
    //C++接口
    static int APITYPE_InitializeRender = 39;
    static int APITYPE_GetServiceUrl = 41;
    static int APITYPE_SetEnableCache = 42;
    static int APITYPE_GetEnableCache = 43;
    static int APITYPE_SetMaxSize = 44;
    static int APITYPE_GetMaxSize = 45;
    static int APITYPE_GetStorageType = 46;
    static int APITYPE_GetCacheStorageUsageHint = 47;
    static int APITYPE_JniLOG = 48;
    static int APITYPE_GetDataVersion = 50;
    static int APITYPE_UpdateRTICData = 51;
    static int APITYPE_GetScalePerPixel = 52;
    static int APITYPE_SetMapRoute = 54;                        //路线总览
    static int APITYPE_SetMapGuideInfo = 55;                    //引导模态
    static int APITYPE_ClearMapRoute = 56;                    //清除路线总览
    static int APITYPE_ClearMapGuideInfo = 57;                //清除引导模态
    static int APITYPE_SetLocLayerEnable = 58;                //设置定位图层
    static int APITYPE_GetLocLayerEnable = 59;                //获取定位图层状态
    static int APITYPE_SetLocationStyle = 60;                //设置定位图标
    static int APITYPE_GetLocationStyle = 61;                //获取定位图标
    static int APITYPE_SetTrafficStyle = 62;                 //设置实时路况颜色
    static int APITYPE_GetTrafficStyle = 63;                 //获取实时路况颜色
    static int APITYPE_SetMapTextZIndex = 64;                //设置文字图层Zorder
    static int APITYPE_GetMapTextZIndex = 65;                //获取文字图层Zorder
    static int APITYPE_UpDateCamera = 66;
    static int APITYPE_SetLocation = 67;
    static int APITYPE_SetSensorAngle = 68;
    static int APITYPE_OverViewMap = 69;
    static int APITYPE_SelectPOI = 70;
    static int APITYPE_SetRTICUse = 71;                 //设置使用实时路况
    static int APITYPE_GetRTICUse = 72;                //获取使用实时路况
    static int APITYPE_StandardToLocatePosition = 80;
    static int APITYPE_CalcDistance = 81;
    static int APITYPE_GetAddressCode = 82;
    static int APITYPE_SetTileUrl = 83;
    static int APITYPE_OverViewMapEx = 84;
    static int APITYPE_ZoomInAndKeepingScreenRelativePosition = 85;//放大和缩小,保持屏幕相对位置
    static int APITYPE_GetMapRotateCenter = 86;
    static int APITYPE_GetMapScope = 87;
    static int APITYPE_GetMaxMapScope = 88;
    static int APITYPE_CalcPixelZoom = 89;
    static int APITYPE_GetNet = 90;
    static int APITYPE_SetNet = 91;
    static int APITYPE_SetFastRefreshMap = 92;
    static int APITYPE_IsPtInPoly = 93;
    static int APITYPE_SetMapSwitch = 94;                    // 地图对象开关总接口
    static int APITYPE_GetMapSwitch = 95;                    // 地图对象开关总接口
    static int APITYPE_SelectPolyline = 96;//线选中
    static int APITYPE_SetNetworkStatus = 97;
    static int APITYPE_GetSDKVersion = 98;
    static int APITYPE_ClearTileCache = 99;
    static int APITYPE_SetAuthInfo = 100;
    static int APITYPE_SetRunType = 101;    // 设置run type
    static int APITYPE_OverViewMapExFree = 102;    // 自由设置padding
    static int APITYPE_GetMaxScaleValue = 103;     // 获取大比例尺
    static int APITYPE_GetMinScaleValue = 104;  // 获取小比例尺

    static int APITYPE_OnOverLayClick = 105;// overlay点击
    static int APITYPE_UpdateUserShapeParam = 106;                // 更新UserShape参数


    //全局消息请求去重处理标记，同一个请求在规定为间隔内只处理一次
    private static Map<KHttpData, Date> m_lst_httpReq = new HashMap<KHttpData, Date>();
    /**
     * Reports whether the same request was seen within the last 10 seconds, recording the time
     * when it was not. Example: a first call at t=0 stores 0 and returns false; a call at t=4s
     * returns true and leaves the stamp at 0; a call at t=12s finds 12000 ms, not below 10000,
     * restamps at 12s and returns false. Entries are only ever replaced, never dropped, and
     * matching relies on KHttpData's equals and hashCode.
     */
    static boolean FindReq(KHttpData req) {
        boolean ret = false;
        Date cur = new Date();
        Date date = m_lst_httpReq.get(req);
        if (date != null) {
            long interval = cur.getTime() - date.getTime();
            if (interval < 10 * 1000) {
                ret = true;
            } else {
                //超过间隔的清除，重新放置进入
                m_lst_httpReq.remove(req);
                m_lst_httpReq.put(req, cur);
            }
        } else {
            m_lst_httpReq.put(req, cur);
        }
        return ret;
    }

    /**
     * Registers callByC before anything else so the native callback is in place before the init
     * request is sent, then sends the resource, data and save paths as three strings in that
     * order.
     */
    public static int initialize(final String resPath, final String dataPath, final String savPath) {
        registerCallback();
        byte[] bytesres = null, bytesdata = null, bytessav = null;
        try {
            bytesres = resPath.getBytes("UTF-8");
            bytesdata = dataPath.getBytes("UTF-8");
            bytessav = savPath.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The size is the three UTF-8 byte lengths plus 4 extra bytes per string: paths of 10, 20
        // and 5 bytes need 35 + 12 = 47 bytes.
        final int iBufSize = bytesres.length + bytesdata.length + bytessav.length + 12;
        byte[] pBuf = new byte[iBufSize];
        KInt iIndex = new KInt(0);
        // 依次序列化 res,data,sav路径
        ByteUlit.SerializeString(pBuf, resPath, iIndex);
        ByteUlit.SerializeString(pBuf, dataPath, iIndex);
        ByteUlit.SerializeString(pBuf, savPath, iIndex);
        // The native return code is logged under the MapJni tag and returned unchanged.
        int iRet = MapJni.JNIAPI(APITYPE_Initialize, iBufSize, pBuf);
        Log.d("MapJni", "APITYPE_Initialize  = " + iRet);
        return iRet;
    }

    //保存用户点线面
    public static int saveUserData() {
        // Sends no payload, a length of 0 and a null buffer.
        return MapJni.JNIAPI(APITYPE_SaveUserData, 0, null);
    }


    //刷新地图
    public static int refresh(int debugMask) {
        // The 512-byte buffer is larger than needed; the length sent is iIndex after the single
        // putLong4, so the debug mask is the whole payload.
        byte[] pBuf = new byte[512];
        KInt iIndex = new KInt(0);
        ByteUlit.putLong4(pBuf, debugMask, iIndex);

        return MapJni.JNIAPI(APITYPE_Refresh, iIndex.IntVal(), pBuf);
    }

    //设置地图窗口的rect信息
    public static int setMapViewport(KRect rect, int w, int h, float dpi_x, float dpi_y, boolean is_landscape) {
        int iBufSize = rect.getSize();
        byte[] pBuf = new byte[512];
        KInt iIndex = new KInt(0);

        // Layout: the rect, then width and height as 4-byte ints, the two DPI floats, and the
        // landscape flag as a 4-byte 1 or 0. The length sent is how far those writes advanced
        // iIndex, not the 512 bytes allocated.
        rect.Serialize(pBuf, iIndex);
        ByteUlit.putLong4(pBuf, w, iIndex);
        ByteUlit.putLong4(pBuf, h, iIndex);
        ByteUlit.putFloat(pBuf, dpi_x, iIndex);
        ByteUlit.putFloat(pBuf, dpi_y, iIndex);
        int i_is_landscape = is_landscape ? 1 : 0;
        ByteUlit.putLong4(pBuf, i_is_landscape, iIndex);

        return MapJni.JNIAPI(APITYPE_SetMapViewport, iIndex.IntVal(), pBuf);
    }
    //获取地图视窗

    public static int GetMapViewport(KRect rect) {
        // Allocates exactly the rect's serialized size, lets the engine fill it, and decodes it
        // into the caller's rect from offset 0; the rect's current fields are not sent.
        int iSize = rect.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        int iRet = MapJni.JNIAPI(APITYPE_GetMapViewport, iSize, pBuf);
        rect.Derialize(pBuf, iIndex);

        return iRet;
    }

    //屏幕坐标转地理坐标
    public static int ScreenPointToCoord(KPoint cPointScreen, KGEOCOORD cPointCoord) {
        // The same buffer carries the screen point in and the coordinate out, so it is sized by
        // the point; the index is reset to 0 before decoding because the reply is read from the
        // start of the buffer.
        int iSize = cPointScreen.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        cPointScreen.Serialize(pBuf, iIndex);
        int iRet = MapJni.JNIAPI(APITYPE_ScreenPointToCoord, iSize, pBuf);
        iIndex = new KInt(0);
        cPointCoord.Derialize(pBuf, iIndex);
        return iRet;
    }

    //地理坐标转屏幕坐标
    public static int CoordToScreenPoint(KGEOCOORD cPointCoord, KPoint cPointScreen) {
        // Mirror of ScreenPointToCoord: the coordinate goes in, the screen point is decoded from
        // offset 0 of the same buffer.
        int iSize = cPointCoord.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        cPointCoord.Serialize(pBuf, iIndex);
        int iRet = MapJni.JNIAPI(APITYPE_CoordToScreenPoint, iSize, pBuf);
        iIndex = new KInt(0);
        cPointScreen.Derialize(pBuf, iIndex);
        return iRet;
    }

    public static int SetCoordArea(KRect coordArea, KRect screenArea, KFloat scaleLevel, KGEOCOORD crd) {
        // Sends the geographic rect followed by the screen rect, then reuses the buffer as output:
        // a float level first, then a coordinate decoded into crd.
        int iSize = coordArea.getSize() + screenArea.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        coordArea.Serialize(pBuf, iIndex);
        screenArea.Serialize(pBuf, iIndex);

        int iRet = MapJni.JNIAPI(APITYPE_SetCoordArea, iSize, pBuf);

        float nearest_issue_level = 19;
        iIndex.PutVal(0);
        // The level comes back on the engine's axis and is flipped into a zoom as 19 minus it, so
        // an engine value of 4 becomes 15.
        scaleLevel.PutVal(nearest_issue_level - ByteUlit.getFloat(pBuf, iIndex));
        crd.Derialize(pBuf, iIndex);

        return iRet;
    }

    public static int SetDPI(float fDPI) {
        int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Only one float is written into the 8-byte buffer, and the whole 8 bytes are sent.
        ByteUlit.putFloat(pBuf, fDPI, iIndex);

        return MapJni.JNIAPI(APITYPE_SetDPI, iSize, pBuf);
    }

    public static int SetConfiguration(NE_MapParam_Object eObject, float dwValue) {
        int iSize = 12;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The key goes out as a 4-byte int and the setting as a float, so every parameter,
        // whatever it means, is carried as a float.
        ByteUlit.putLong4(pBuf, eObject.value(), iIndex);
        ByteUlit.putFloat(pBuf, dwValue, iIndex);

        return MapJni.JNIAPI(APITYPE_SetConfiguration, iSize, pBuf);
    }

    public static int GetConfiguration(int iKey, KFloat fValue) {
        int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The key is written at offset 0 and the engine's float answer is read back from offset 0
        // of the same buffer, replacing the key.
        ByteUlit.putLong4(pBuf, iKey, iIndex);

        int iRet = MapJni.JNIAPI(APITYPE_GetConfiguration, iSize, pBuf);
        iIndex = new KInt(0);
        fValue.PutVal(ByteUlit.getFloat(pBuf, iIndex));
        return iRet;
    }

    public static int SetMapDrawMode(int iDrawMode) {
        int iSize = 4;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        ByteUlit.putLong4(pBuf, iDrawMode, iIndex);

        return MapJni.JNIAPI(APITYPE_SetMapDrawMode, iSize, pBuf);
    }

    public static int GetMapDrawMode(KInt drawMode) {
        int iSize = 4;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Output-only query, like the other single-value getters here: nothing is written before
        // the call, and the 4-byte result is read from offset 0 into the caller's holder.
        int iRet = MapJni.JNIAPI(APITYPE_GetMapDrawMode, iSize, pBuf);
        drawMode.PutVal(ByteUlit.getLong4(pBuf, iIndex));
        return iRet;
    }

    public static int SetMapScaleValue(int iValue, boolean no_draw) {
        int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Scale value as a 4-byte int, then the no_draw flag; the flag follows directly after the
        // int.
        ByteUlit.putLong4(pBuf, iValue, iIndex);
        ByteUlit.putboolean(pBuf, no_draw, iIndex);

        return MapJni.JNIAPI(APITYPE_SetMapScaleValue, iSize, pBuf);
    }

    public static int SetFastRefreshMap(boolean enable) {
        int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        // Only the flag is written; the rest of the 8-byte buffer stays zero.
        ByteUlit.putboolean(pBuf, enable, iIndex);

        return MapJni.JNIAPI(APITYPE_SetFastRefreshMap, iSize, pBuf);
    }

    public static int GetMapScaleValue(KInt iValue) {
        int iSize = 4;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // mapMoveScale reads this value, divides it by the pinch rate and writes it back through
        // SetMapScaleValue.
        int iRet = MapJni.JNIAPI(APITYPE_GetMapScaleValue, iSize, pBuf);
        iValue.PutVal(ByteUlit.getLong4(pBuf, iIndex));
        return iRet;
    }

    public static int GetMapScope(KInt w, KInt h) {
        int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        int iRet = MapJni.JNIAPI(APITYPE_GetMapScope, iSize, pBuf);

        // Width is read before height, each as a 4-byte int from the filled buffer.
        w.PutVal(ByteUlit.getLong4(pBuf, iIndex));
        h.PutVal(ByteUlit.getLong4(pBuf, iIndex));
        return iRet;
    }

    public static void GetMaxMapScope(KRect rect) {
        int iSize = 16;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The native return code is dropped, and the rect fields are set directly in left, top,
        // right, bottom order from the 16 bytes, which stay zero if the engine writes nothing.
        MapJni.JNIAPI(APITYPE_GetMaxMapScope, iSize, pBuf);
        rect.iLeft = ByteUlit.getLong4(pBuf, iIndex);
        rect.iTop = ByteUlit.getLong4(pBuf, iIndex);
        rect.iRight = ByteUlit.getLong4(pBuf, iIndex);
        rect.iBottom = ByteUlit.getLong4(pBuf, iIndex);
    }

    public static int GetMapScaleLevelMapping(Vector<NE_ScaleProp> myScaleProp) {
        int iBuffersize = 1024;
        byte[] pBuffer = new byte[iBuffersize];
        KInt iIndex = new KInt(0);

        // Everything comes back in a fixed 1024-byte buffer: a 4-byte entry count, then for each
        // entry the level, value and distance as 4-byte ints followed by a name string.
        int iRet = MapJni.JNIAPI(APITYPE_GetScaleLevelMapping, iBuffersize, pBuffer);
        int ivSize = (int) ByteUlit.getLong4(pBuffer, iIndex);
        for (int k = 0; k < ivSize; k++) {
            NE_ScaleProp scaleProp = new NE_ScaleProp();
            scaleProp.m_scale_level = (int) ByteUlit.getLong4(pBuffer, iIndex);
            scaleProp.m_scale_value = (int) ByteUlit.getLong4(pBuffer, iIndex);
            scaleProp.m_scale_distance = (int) ByteUlit.getLong4(pBuffer, iIndex);
            scaleProp.m_scale_Name = ByteUlit.DerializeString(pBuffer, iIndex);
            // iSize records 12 for the three ints plus the name's character count, e.g. 16 for a
            // four-character name; entries are appended, so whatever myScaleProp held before is
            // kept.
            scaleProp.iSize = 12 + scaleProp.m_scale_Name.length();
            myScaleProp.add(scaleProp);
        }

        return iRet;
    }

    public static int SetMapScaleLevel(float fLevel) {
        int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        float nearest_issue_level = 19;
        // Converts a zoom to the engine's level as 19 minus it: zoom 15 is sent as 4.0 and zoom 19
        // as 0. GetMapScaleLevel applies the same flip on the way back, so the two round-trip.
        fLevel = nearest_issue_level - fLevel;
        ByteUlit.putFloat(pBuf, fLevel, iIndex);

        return MapJni.JNIAPI(APITYPE_SetMapScaleLevel, iSize, pBuf);
    }

    public static int GetMapScaleLevel(KFloat fLevel) {
        int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        int iRet = MapJni.JNIAPI(APITYPE_GetMapScaleLevel, iSize, pBuf);
        fLevel.PutVal(ByteUlit.getFloat(pBuf, iIndex));

        float nearest_issue_level = 19;
        // Flips the engine's level back into a zoom, so an engine value of 2.5 is reported as
        // 16.5.
        fLevel.PutVal(nearest_issue_level - fLevel.FloatVal());

        return iRet;
    }

    public static int SetMaxScale(int iScale) {
        int iSize = 4;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Because the engine axis is 19 minus the zoom, the largest zoom allowed is the smallest
        // engine level, so 19 - iScale goes out under the engine's minimum-scale code; a maximum
        // zoom of 18 is sent as 1.
        ByteUlit.putLong4(pBuf, 19 - iScale, iIndex);

        return MapJni.JNIAPI(APITYPE_SetMinScale, iSize, pBuf);
    }

    public static int GetMaxScale() {
        int iSize = 4;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        // Reads the engine's minimum level under the matching code and flips it back; the native
        // return code is not checked.
        MapJni.JNIAPI(APITYPE_GetMinScale, iSize, pBuf);
        return 19 - (int) ByteUlit.getLong4(pBuf, iIndex);
    }

    public static int SetMinScale(int iScale) {
        int iSize = 4;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The inverse pairing of SetMaxScale: a minimum zoom of 3 is sent as 16 under the engine's
        // maximum-scale code.
        ByteUlit.putLong4(pBuf, 19 - iScale, iIndex);

        return MapJni.JNIAPI(APITYPE_SetMaxScale, iSize, pBuf);
    }

    public static int GetMinScale() {
        int iSize = 4;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        // Reads the engine's maximum level and returns 19 minus it, so the value SetMinScale sent
        // comes back as the original zoom.
        MapJni.JNIAPI(APITYPE_GetMaxScale, iSize, pBuf);
        return 19 - (int) ByteUlit.getLong4(pBuf, iIndex);
    }

    public static int SetMapCenter(long ulLongitude, long ulLatitude) {
        int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Longitude and latitude are written as given, with no degree conversion, unlike the
        // methods that scale degrees by 1024*3600 first, where 116 degrees becomes 427622400.
        ByteUlit.putLong4(pBuf, ulLongitude, iIndex);
        ByteUlit.putLong4(pBuf, ulLatitude, iIndex);

        return MapJni.JNIAPI(APITYPE_SetMapCenter, iSize, pBuf);
    }

    public static int GetMapCenter(KGEOCOORD mapCenterParam) {
        int iSize = mapCenterParam.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The buffer is sized by the caller's coordinate object and decoded back into it from
        // offset 0.
        int iRet = MapJni.JNIAPI(APITYPE_GetMapCenter, iSize, pBuf);
        mapCenterParam.Derialize(pBuf, iIndex);

        return iRet;
    }

    public static int MoveToScreenPt(int x, int y, boolean no_draw) {
        int iSize = 12;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        // x and y as 4-byte ints, then the no_draw flag; mapMoveScale calls this with y already
        // mirrored against the viewport height.
        ByteUlit.putLong4(pBuf, x, iIndex);
        ByteUlit.putLong4(pBuf, y, iIndex);
        ByteUlit.putboolean(pBuf, no_draw, iIndex);
        return MapJni.JNIAPI(APITYPE_MoveToScreenPt, iSize, pBuf);
    }

    public static int GetMapScaleMeterPixel(KInt pixelLen, StringBuffer scaleName) {
        KInt iIndex = new KInt(0);
        final int iBufferSize = 1024;
        byte[] pBuffer = new byte[iBufferSize];

        int iRet = MapJni.JNIAPI(APITYPE_GetMapScaleMeterPixel, iBufferSize, pBuffer);

        // The reply puts the scale name string first and the pixel length after it, so these two
        // reads must keep this order; the name is appended to whatever scaleName already holds.
        scaleName.append(ByteUlit.DerializeString(pBuffer, iIndex));
        pixelLen.PutVal(ByteUlit.getLong4(pBuffer, iIndex));

        return iRet;
    }

    public static int AddUserShape(MapOverLayShapeCircle shape) {
        // Each AddUserShape overload serializes the shape into a buffer of exactly its getSize()
        // bytes and sends the whole buffer under the same add code; the shape's own Serialize
        // decides the layout.
        int iSize = shape.getSize();

        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_AddUserShape, pBuf.length, pBuf);
    }

    public static int AddUserShape(MapOverLayShapePolygon shape) {
        int iSize = shape.getSize();

        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_AddUserShape, pBuf.length, pBuf);
    }

    public static int AddUserShape(MapOverLayShapePolyLine shape) {
        int iSize = shape.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_AddUserShape, pBuf.length, pBuf);
    }

    public static int AddUserShape(MapOverLayShapeArc shape) {
        int iSize = shape.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_AddUserShape, pBuf.length, pBuf);
    }

    public static int AddUserShape(MapOverLayShapeGround shape) {
        int iSize = shape.getSize();
        // A ground overlay with size 0 is answered locally with 1 and nothing reaches the engine.
        if (iSize == 0) {
            return 1;
        }
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_AddUserShape, pBuf.length, pBuf);
    }

    public static int AddUserShape(MapOverLayShapePoints shape) {
        int iSize = shape.getSize();
        // Same empty-size shortcut as for ground overlays: size 0 returns 1 without a native call.
        if (iSize == 0) {
            return 1;
        }
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_AddUserShape, pBuf.length, pBuf);
    }

    //更新图形点
    public static int UpdateUserShape(MapOverLayShapeCircle shape) {
        // The update overloads build the same bytes as their add counterparts and differ only in
        // the operation code, so one Serialize output serves both.
        int iSize = shape.getSize();

        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_UpdateUserShape, pBuf.length, pBuf);
    }

    public static int UpdateUserShape(MapOverLayShapePolygon shape) {
        int iSize = shape.getSize();

        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_UpdateUserShape, pBuf.length, pBuf);
    }

    public static int UpdateUserShape(MapOverLayShapePolyLine shape) {
        int iSize = shape.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_UpdateUserShape, pBuf.length, pBuf);
    }

    public static int UpdateUserShape(MapOverLayShapeArc shape) {
        int iSize = shape.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_UpdateUserShape, pBuf.length, pBuf);
    }

    public static int UpdateUserShape(MapOverLayShapeGround shape) {
        int iSize = shape.getSize();
        // As in AddUserShape, an empty ground overlay returns 1 without calling the engine.
        if (iSize == 0) {
            return 1;
        }
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_UpdateUserShape, pBuf.length, pBuf);
    }

    public static int UpdateUserShape(MapOverLayShapePoints shape) {
        int iSize = shape.getSize();
        // An empty point set returns 1 without calling the engine, matching AddUserShape.
        if (iSize == 0) {
            return 1;
        }
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_UpdateUserShape, pBuf.length, pBuf);
    }

    public static int UpdateUserShapeParam(MapOverLayShape shape) {
        // Sends only the base part of the shape through getSizeBase and SerializeBase rather than
        // its full geometry; the log line prints the shape's update mask.
        Log.i("xxx", "KShapeParam update shape " + shape.m_updateMask);
        int iSize = shape.getSizeBase();
        // A base size of 0 returns 1 without calling the engine.
        if (iSize == 0) {
            return 1;
        }
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.SerializeBase(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_UpdateUserShapeParam, pBuf.length, pBuf);
    }

    //删除一批点
    public static int DelUserShape(NE_UserShape_DelRule eType, final int[] ids) {
        // ids may be null; the count then stays 0 and only the two header fields are sent.
        int idCount = 0;
        if (ids != null) {
            idCount = ids.length;
        }
        // Layout is the rule, the id count, then one 4-byte id each. A null ids sends count 0, and
        // three ids need (2+3)*4 = 20 bytes.
        int iSize = (2 + idCount) * 4;
        byte[] pAllBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        ByteUlit.putLong4(pAllBuf, eType.value(), iIndex);
        ByteUlit.putLong4(pAllBuf, idCount, iIndex);

        for (int i = 0; i < idCount; ++i) {
            ByteUlit.putLong4(pAllBuf, ids[i], iIndex);
        }

        return MapJni.JNIAPI(APITYPE_DelUserShape, iSize, pAllBuf);
    }

    public static int SetCachePath(String CachePath, KInt eStorageType) {
        byte[] bytes = null;
        try {
            bytes = CachePath.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Size is 4 bytes of string overhead, the path's UTF-8 bytes and a 4-byte storage type, so
        // a 20-byte path needs 28 bytes.
        final int iBufSize = 4 + bytes.length + 4;
        byte[] pBuf = new byte[iBufSize];
        KInt iIndex = new KInt(0);
        ByteUlit.SerializeString(pBuf, CachePath, iIndex);

        // The storage type is only read from the KInt here; nothing is written back into it.
        ByteUlit.putLong4(pBuf, eStorageType.IntVal(), iIndex);
        return MapJni.JNIAPI(APITYPE_SetCachePath, iBufSize, pBuf);
    }


    public static int ClearCache() {
        return MapJni.JNIAPI(APITYPE_ClearCache, 0, null);
    }

    public static int GetCurCacheSize(KInt iCacheSize) {
        int iSize = 4;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The cache size is read as a 4-byte int from offset 0 after the call.
        int iRet = MapJni.JNIAPI(APITYPE_GetCurCacheSize, iSize, pBuf);

        iCacheSize.PutVal(ByteUlit.getLong4(pBuf, iIndex));
        return iRet;
    }

    public static int InitializeRender() {
        // Sends no payload; the resource paths go through initialize instead.
        return MapJni.JNIAPI(APITYPE_InitializeRender, 0, null);
    }

    public static byte[] SerialString(String str) {
        // Builds a length-prefixed UTF-8 string by hand: a 4-byte length in ByteBuffer's default
        // big-endian order followed by the bytes, so "abc" becomes 00 00 00 03 61 62 63. It
        // returns null only if UTF-8 encoding fails.
        byte[] bytes = null;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (bytes != null) {
            int iStrSize = bytes.length;
            ByteBuffer buffer = ByteBuffer.allocate(iStrSize + 4);

            buffer.putInt(iStrSize);
            buffer.put(bytes);
            return buffer.array();
        }

        return null;
    }

    /**
     * Counts how many times requestData has sent each request; deleteRequest removes an entry so
     * its count starts over.
     */
    static ConcurrentHashMap<KHttpData, Integer> mRequestDatas = new ConcurrentHashMap<KHttpData, Integer>();

    public static boolean requestData(KHttpData data) {
        // With no network the request is refused before it is counted.
        if (NetWorkMonitorReceiver.NetType == NetWorkMonitorReceiver.NET_TYPE.no_net) {
            return false;
        }

        Integer num = mRequestDatas.get(data);
        if (num == null) {
            mRequestDatas.put(data, 1);
        } else {
            // The first call stores 1 and each later one adds 1, so sixteen sends succeed; the
            // seventeenth finds 16, removes the entry and returns false, and the eighteenth starts
            // again at 1.
            if (num > 15) {
                mRequestDatas.remove(data);
                return false;
            }
            num += 1;
            mRequestDatas.replace(data, num);
        }

        // The handler check comes after counting, so a call that finds no main-thread handler
        // still uses up one attempt and returns false.
        Handler mHandler = GlobalSettings.getInstance().getMainThreadHandler();
        if (mHandler != null) {
            // 发送取图的时候不要太频繁,每秒取一次
            try {
                // The sleep runs on the calling thread and blocks it for a full second before each
                // send, which spaces sends from one thread at least a second apart.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Message msg = Message.obtain();
            msg.obj = data;
            // MESSAGE_NETWORK is the same message code callByC posts for native network requests.
            msg.what = GlobalSettings.MESSAGE_NETWORK;
            mHandler.sendMessage(msg);
            return true;
        }
        return false;
    }

    public static void deleteRequest(KHttpData data) {
        // Clears the attempt count so the next requestData for this request is counted from 1.
        mRequestDatas.remove(data);
    }

    public static int callByC(int iType, byte[] buf, int iBufsize) {
        // Entry point the native engine invokes through the callback set up in registerCallback;
        // iType selects the action, buf carries any request record, and iBufsize is not read.
        // Every path returns 0.
        switch (iType) {
            case 30001:
                // 刷新地图
                if (MapGestureManager.s_handler != null) {
                    MapGestureManager.s_handler.sendEmptyMessage(MapGestureManager.GL_REFRESH_MAP);
                }
                break;
            case 30002: {
                // 网络数据请求,无网时直接释放
                final Handler mHandler = GlobalSettings.getInstance().getMainThreadHandler();
                if (mHandler != null) {
                    final Message msg = Message.obtain();
                    msg.obj = HttpTool.encodeHttpData(buf);
                    KHttpData data = (KHttpData) msg.obj;
                    Log.i("download", String.format("callByC.getNetWorkData Type=%d,lv=%d,URL=%s", data.m_data_type, data.m_iLevel, data.m_str_url));
                    if (NetWorkMonitorReceiver.NetType != NetWorkMonitorReceiver.NET_TYPE.no_net) {
                        msg.what = GlobalSettings.MESSAGE_NETWORK;
                        mHandler.sendMessage(msg);
                    } else {
                        data.release();
                    }
                }
                break;
            }
            case 30003: {
                // The decoded record is posted under MESSAGE_NETWORK_CLOSE with no network check,
                // and dropped if there is no main-thread handler.
                final Handler mHandler = GlobalSettings.getInstance().getMainThreadHandler();
                if (mHandler != null) {
                    final Message msg = Message.obtain();
                    msg.obj = HttpTool.encodeHttpData(buf);
                    msg.what = GlobalSettings.MESSAGE_NETWORK_CLOSE;
                    mHandler.sendMessage(msg);
                }
                break;
            }
            default:
                break;
        }

        return 0;
    }

    public static int registerCallback() {
        int CB_BY_C = 5;
        return MapJni.registerStaticCallback("com/obnofen/internal/mapcore/MapCore", "callByC", "(I[BI)I", CB_BY_C);
    }

    //获取服务器url
    public static byte[] GetServiceUrl(StringBuffer strServiceUrl, KInt iError) {
        final int iSize = 512;
        byte[] pBuffer = new byte[iSize];
        KInt iIndex = new KInt(0);

        // iError first receives the native return code; the reply is a URL string followed by a
        // 4-byte body length and that many body bytes.
        int iRet = MapJni.JNIAPI(APITYPE_GetServiceUrl, iSize, pBuffer);
        iError.PutVal(iRet);
        // The URL is appended to strServiceUrl before the body is checked, so it is kept even when
        // null is returned below.
        strServiceUrl.append(ByteUlit.DerializeString(pBuffer, iIndex));

        int iBodyLength = (int) ByteUlit.getLong4(pBuffer, iIndex);
        byte[] bBody = new byte[iBodyLength];
        // If the body would run past the 512-byte buffer, iError is set to 1 and null returned;
        // e.g. an index of 100 after the length field plus a 450-byte body reaches 550, beyond
        // 512.
        if (iIndex.IntVal() + iBodyLength > iSize) {
            iError.PutVal(1);    //不够
            return null;
        }

        for (int n = 0; n < iBodyLength; ++n) {
            bBody[n] = pBuffer[iIndex.IntVal() + n];
        }

        return bBody;
    }

    //SetNetworkData
    public static int SetNetworkData(KHttpData httpdata) {
        // The request's own m_data array is passed straight to the engine with getSize() as the
        // length; this method builds no buffer of its own.
        int iSize = httpdata.getSize();
        return MapJni.JNIAPI(APITYPE_SetNetworkData, iSize, httpdata.m_data);
    }

    public static int SetEnableCache(boolean bEnable) {
        int iSize = 1;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The flag is the whole 1-byte payload.
        ByteUlit.putboolean(pBuf, bEnable, iIndex);

        return MapJni.JNIAPI(APITYPE_SetEnableCache, iSize, pBuf);
    }

    public static boolean GetEnableCache() {
        final int iSize = 1;
        byte[] pBuffer = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The native return code is ignored; the answer is the boolean at offset 0.
        MapJni.JNIAPI(APITYPE_GetEnableCache, iSize, pBuffer);
        return ByteUlit.getboolean(pBuffer, iIndex);
    }

    public static int SetMaxSize(int iMaxSize) {
        int iSize = 4;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        ByteUlit.putLong4(pBuf, iMaxSize, iIndex);

        return MapJni.JNIAPI(APITYPE_SetMaxSize, iSize, pBuf);
    }

    public static int GetMaxSize(KInt iMaxSize) {
        final int iSize = 4;
        byte[] pBuffer = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Result read as a 4-byte int from offset 0 into iMaxSize.
        int iRet = MapJni.JNIAPI(APITYPE_GetMaxSize, iSize, pBuffer);
        iMaxSize.PutVal(ByteUlit.getLong4(pBuffer, iIndex));
        return iRet;
    }

    public static int GetStorageType(KInt StorageType) {
        final int iSize = 4;
        byte[] pBuffer = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Storage type read as a 4-byte int from offset 0.
        int iRet = MapJni.JNIAPI(APITYPE_GetStorageType, iSize, pBuffer);
        StorageType.PutVal(ByteUlit.getLong4(pBuffer, iIndex));
        return iRet;
    }

    public static int GetCacheStorageUsageHint(KInt StorageUsageHint) {
        final int iSize = 4;
        byte[] pBuffer = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Usage hint read as a 4-byte int from offset 0.
        int iRet = MapJni.JNIAPI(APITYPE_GetCacheStorageUsageHint, iSize, pBuffer);
        StorageUsageHint.PutVal(ByteUlit.getLong4(pBuffer, iIndex));
        return iRet;
    }

    public static int WriteLog(NE_LOG_TYPE logtype, String strLog) {
        byte[] byteslog = null;
        try {
            byteslog = strLog.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Size is the 4-byte level, 4 bytes of string overhead and the message's UTF-8 bytes, so a
        // 10-byte message needs 18 bytes.
        final int iSize = 4 + 4 + byteslog.length;
        byte[] pBuffer = new byte[iSize];
        KInt iIndex = new KInt(0);

        ByteUlit.putLong4(pBuffer, logtype.value(), iIndex);
        ByteUlit.SerializeString(pBuffer, strLog, iIndex);

        return MapJni.JNIAPI(APITYPE_JniLOG, iSize, pBuffer);
    }

    public static String GetDataVersion() {
        byte[] pBuffer = new byte[128];
        // The version string is decoded from the start of the 128-byte reply buffer, and the
        // native return code is discarded.
        MapJni.JNIAPI(APITYPE_GetDataVersion, 0, pBuffer);

        KInt iIndex = new KInt(0);
        return ByteUlit.DerializeString(pBuffer, iIndex);
    }

    public static int UpdateRTICData(byte[] buf) {
        // Forwards the caller's array as is, using its full length.
        return MapJni.JNIAPI(APITYPE_UpdateRTICData, buf.length, buf);
    }

    public static float GetScalePerPixel() {
        final int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The scale per pixel is read as a float from offset 0; the native return code is
        // discarded.
        MapJni.JNIAPI(APITYPE_GetScalePerPixel, iSize, pBuf);

        return ByteUlit.getFloat(pBuf, iIndex);
    }

    public static int updateCamera(final KCameraUpdate position) {
        // Fields in order: longitude and latitude in engine units, bearing, tilt and level as
        // floats, then the update type as a 4-byte int. The engine's return code is dropped and 0
        // is always returned.
        final int iSize = 36;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        KLatLng latLng = position.targetPosition.target;
        // 经纬度 KGEOCOORD double --> long : value*1024*3600

        long longi = (long) (latLng.longitude * 1024 * 3600);
        long lati = (long) (latLng.latitude * 1024 * 3600);

        ByteUlit.putLong4(pBuf, longi, iIndex);
        ByteUlit.putLong4(pBuf, lati, iIndex);
        ByteUlit.putFloat(pBuf, position.targetPosition.bearing, iIndex);
        ByteUlit.putFloat(pBuf, position.targetPosition.tilt, iIndex);

        // Zoom is flipped to the engine level, so zoom 12 goes out as 7.
        float fLevel = 19 - position.targetPosition.zoom;
        ByteUlit.putFloat(pBuf, fLevel, iIndex);
        ByteUlit.putLong4(pBuf, position.m_byUpdateType, iIndex);

        MapJni.JNIAPI(APITYPE_UpDateCamera, iSize, pBuf);

        return 0;
    }

    public static int SetLocationEnable(boolean bEnable) {
        int iSize = 1;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The flag is the whole 1-byte payload.
        ByteUlit.putboolean(pBuf, bEnable, iIndex);

        return MapJni.JNIAPI(APITYPE_SetLocLayerEnable, iSize, pBuf);
    }

    public static boolean GetLocationEnable() {
        final int iSize = 1;
        byte[] pBuffer = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Answer is the boolean at offset 0; the return code is ignored.
        MapJni.JNIAPI(APITYPE_GetLocLayerEnable, iSize, pBuffer);
        return ByteUlit.getboolean(pBuffer, iIndex);
    }

    public static void SetLocationStyle(MyLocationStyle style) {
        //TODO 设置定位图标
        return;
    }

    public static MyLocationStyle GetLocationStyle() {
        //TODO 获取定位图标
        return null;
    }

    /**
     * Sends four colours in the order congested, seriously congested, slow, smooth; parseColor
     * splits each into r, g, b, a, written as four 4-byte ints, so sixteen ints fill the 64-byte
     * buffer. GetTrafficStyle reads them back in the same order.
     */
    public static void SetTrafficStyle(MyTrafficStyle style) {
        KInt kIndex;
        byte[] pBuf = new byte[16 * 4];
        kIndex = new KInt(0);

        KRECOLOR congestedColor = parseColor(style.getCongestedColor());
        ByteUlit.putLong4(pBuf, congestedColor.r, kIndex);
        ByteUlit.putLong4(pBuf, congestedColor.g, kIndex);
        ByteUlit.putLong4(pBuf, congestedColor.b, kIndex);
        ByteUlit.putLong4(pBuf, congestedColor.a, kIndex);

        KRECOLOR seriousCongestedColor = parseColor(style.getSeriousCongestedColor());
        ByteUlit.putLong4(pBuf, seriousCongestedColor.r, kIndex);
        ByteUlit.putLong4(pBuf, seriousCongestedColor.g, kIndex);
        ByteUlit.putLong4(pBuf, seriousCongestedColor.b, kIndex);
        ByteUlit.putLong4(pBuf, seriousCongestedColor.a, kIndex);

        KRECOLOR slowColor = parseColor(style.getSlowColor());
        ByteUlit.putLong4(pBuf, slowColor.r, kIndex);
        ByteUlit.putLong4(pBuf, slowColor.g, kIndex);
        ByteUlit.putLong4(pBuf, slowColor.b, kIndex);
        ByteUlit.putLong4(pBuf, slowColor.a, kIndex);

        KRECOLOR smoothColor = parseColor(style.getSmoothColor());
        ByteUlit.putLong4(pBuf, smoothColor.r, kIndex);
        ByteUlit.putLong4(pBuf, smoothColor.g, kIndex);
        ByteUlit.putLong4(pBuf, smoothColor.b, kIndex);
        ByteUlit.putLong4(pBuf, smoothColor.a, kIndex);

        MapJni.JNIAPI(APITYPE_SetTrafficStyle, pBuf.length, pBuf);
    }

    public static MyTrafficStyle GetTrafficStyle() {
        MyTrafficStyle style = new MyTrafficStyle();

        final int iSize = 16 * 4;
        byte[] pBuffer = new byte[iSize];
        KInt kIndex = new KInt(0);

        // The return code is not checked, so a reply the engine did not fill decodes as four fully
        // transparent black colours.
        MapJni.JNIAPI(APITYPE_GetTrafficStyle, iSize, pBuffer);

        int r = 0, g = 0, b = 0, a = 0;

        r = (int) ByteUlit.getLong4(pBuffer, kIndex);
        g = (int) ByteUlit.getLong4(pBuffer, kIndex);
        b = (int) ByteUlit.getLong4(pBuffer, kIndex);
        a = (int) ByteUlit.getLong4(pBuffer, kIndex);
        // Repacks the channels into an ARGB int: a=255, r=255, g=0, b=0 gives 0xFFFF0000. Adding
        // the shifted channels equals or-ing them while each channel stays within 0 to 255.
        style.setCongestedColor((a << 24) + (r << 16) + (g << 8) + b);

        r = (int) ByteUlit.getLong4(pBuffer, kIndex);
        g = (int) ByteUlit.getLong4(pBuffer, kIndex);
        b = (int) ByteUlit.getLong4(pBuffer, kIndex);
        a = (int) ByteUlit.getLong4(pBuffer, kIndex);
        style.setSeriousCongestedColor((a << 24) + (r << 16) + (g << 8) + b);

        r = (int) ByteUlit.getLong4(pBuffer, kIndex);
        g = (int) ByteUlit.getLong4(pBuffer, kIndex);
        b = (int) ByteUlit.getLong4(pBuffer, kIndex);
        a = (int) ByteUlit.getLong4(pBuffer, kIndex);
        style.setSlowColor((a << 24) + (r << 16) + (g << 8) + b);

        r = (int) ByteUlit.getLong4(pBuffer, kIndex);
        g = (int) ByteUlit.getLong4(pBuffer, kIndex);
        b = (int) ByteUlit.getLong4(pBuffer, kIndex);
        a = (int) ByteUlit.getLong4(pBuffer, kIndex);
        style.setSmoothColor((a << 24) + (r << 16) + (g << 8) + b);


        return style;
    }

    public static void SetMapTextZIndex(float zIndex) {

        final int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Only one float is written into the 8-byte buffer.
        ByteUlit.putFloat(pBuf, zIndex, iIndex);

        MapJni.JNIAPI(APITYPE_SetMapTextZIndex, iSize, pBuf);
    }

    public static float GetMapTextZindex() {

        final int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        MapJni.JNIAPI(APITYPE_GetMapTextZIndex, iSize, pBuf);

        // The z-index is read as a float from offset 0; the return code is ignored.
        return ByteUlit.getFloat(pBuf, iIndex);
    }

    public static void GetMapRotateCenter(KInt x, KInt y) {
        final int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // x then y as 4-byte ints; mapMoveScale measures its pinch offsets from this point.
        MapJni.JNIAPI(APITYPE_GetMapRotateCenter, iSize, pBuf);

        x.PutVal(ByteUlit.getLong4(pBuf, iIndex));
        y.PutVal(ByteUlit.getLong4(pBuf, iIndex));
    }

    public static void SetLocation(final Location location) {

        final int iSize = 40;
        byte[] pBuf = new byte[iSize];
        // Both coordinates are converted to engine units before the log line, so the logged values
        // are the integers sent, not degrees.
        long longi = (long) (location.getLongitude() * 1024 * 3600);
        long lati = (long) (location.getLatitude() * 1024 * 3600);

        Log.i("SetLocation", "SetLocation Lon:" + longi + "Lat:" + lati);

        KInt kIndex = new KInt(0);

        ByteUlit.putLong4(pBuf, longi, kIndex);
        ByteUlit.putLong4(pBuf, lati, kIndex);

        ByteUlit.putFloat(pBuf, location.getAccuracy(), kIndex);
        ByteUlit.putFloat(pBuf, location.getBearing(), kIndex);
        ByteUlit.putFloat(pBuf, location.getSpeed(), kIndex);
        // After longitude, latitude and the accuracy, bearing and speed floats, the fix time from
        // Location.getTime (milliseconds since the epoch) goes in through putLong.
        ByteUlit.putLong(pBuf, location.getTime(), kIndex);

        MapJni.JNIAPI(APITYPE_SetLocation, iSize, pBuf);
    }

    public static void SetSensorAngle(float angle) {
        final int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Only one float is written into the 8-byte buffer.
        ByteUlit.putFloat(pBuf, angle, iIndex);

        MapJni.JNIAPI(APITYPE_SetSensorAngle, iSize, pBuf);
    }

    public static void OverviewMap() {
        // Sends no payload.
        MapJni.JNIAPI(APITYPE_OverViewMap, 0, null);
    }

    public static KCameraPosition OverviewMapEx(final LatLngBounds bounds, final int width, final int height, final int padding) {
        final int iSize = 512;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Bounds go out as west longitude, east longitude, north latitude, south latitude,
        // followed by width, height and a single padding, each as a 4-byte int.
        long temp = (long) (bounds.southwest.longitude * 1024 * 3600);
        ByteUlit.putLong4(pBuf, temp, iIndex);

        temp = (long) (bounds.northeast.longitude * 1024 * 3600);
        ByteUlit.putLong4(pBuf, temp, iIndex);

        temp = (long) (bounds.northeast.latitude * 1024 * 3600);
        ByteUlit.putLong4(pBuf, temp, iIndex);

        temp = (long) (bounds.southwest.latitude * 1024 * 3600);
        ByteUlit.putLong4(pBuf, temp, iIndex);

        temp = width;
        ByteUlit.putLong4(pBuf, temp, iIndex);
        temp = height;
        ByteUlit.putLong4(pBuf, temp, iIndex);
        temp = padding;
        ByteUlit.putLong4(pBuf, temp, iIndex);

        int iRet = MapJni.JNIAPI(APITYPE_OverViewMapEx, iSize, pBuf);

        // Only return code 0 yields a camera, read from offset 0 of the same buffer: target
        // longitude and latitude, then bearing, tilt and zoom floats; any other code gives null.
        if (iRet == 0) {
            iIndex.PutVal(0);

            final KCameraPosition pos = new KCameraPosition();
            long lon = ByteUlit.getLong4(pBuf, iIndex);
            long lat = ByteUlit.getLong4(pBuf, iIndex);
            // Engine units are turned back into degrees by dividing by 1024 and 3600, so 427622400
            // becomes 116.0.
            pos.target.longitude = ((double) lon) / 1024 / 3600;
            pos.target.latitude = ((double) lat) / 1024 / 3600;
            pos.bearing = ByteUlit.getFloat(pBuf, iIndex);
            pos.tilt = ByteUlit.getFloat(pBuf, iIndex);
            pos.zoom = ByteUlit.getFloat(pBuf, iIndex);
            return pos;
        } else {
            return null;
        }
    }

    public static boolean ZoomInAndKeepingScreenRelativePosition(final int screen_x, final int screen_y, final boolean is_zoom_in) {
        final int iSize = 512;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        // Screen x, y and the direction as three 4-byte ints, the direction being 1 for zoom in
        // and 0 for zoom out.
        long temp = screen_x;
        ByteUlit.putLong4(pBuf, temp, iIndex);
        temp = screen_y;
        ByteUlit.putLong4(pBuf, temp, iIndex);
        temp = is_zoom_in ? 1 : 0;
        ByteUlit.putLong4(pBuf, temp, iIndex);

        int iRet = MapJni.JNIAPI(APITYPE_ZoomInAndKeepingScreenRelativePosition, iSize, pBuf);
        // True only when the engine returns 0.
        if (iRet == 0)
            return true;
        else return false;
    }

    public static int CalcPixelZoom(final int screen_x, final int screen_y, float target_zoom, final KLatLng crd) {
        final int iSize = 512;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        long temp = screen_x;
        ByteUlit.putLong4(pBuf, temp, iIndex);
        temp = screen_y;
        ByteUlit.putLong4(pBuf, temp, iIndex);
        // Target zoom goes out on the engine axis, so zoom 16 is sent as 3.
        ByteUlit.putFloat(pBuf, 19 - target_zoom, iIndex);

        int iRet = MapJni.JNIAPI(APITYPE_CalcPixelZoom, iSize, pBuf);

        // The coordinate is read from offset 0 and written into crd whatever the return code, so
        // crd changes even when the call reports failure.
        iIndex.PutVal(0);

        long lon = ByteUlit.getLong4(pBuf, iIndex);
        long lat = ByteUlit.getLong4(pBuf, iIndex);
        crd.longitude = ((double) lon) / 1024 / 3600;
        crd.latitude = ((double) lat) / 1024 / 3600;
        return iRet;
    }

    public static boolean SelectPOI(final KPoi poi, final KLatLng latLng) {
        final int iSize = 512;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        long x = (long) (latLng.longitude * 1024 * 3600);
        long y = (long) (latLng.latitude * 1024 * 3600);
        ByteUlit.putLong4(pBuf, x, iIndex);
        ByteUlit.putLong4(pBuf, y, iIndex);
        // Sends the tapped coordinate in engine units.
        int iRet = MapJni.JNIAPI(APITYPE_SelectPOI, iSize, pBuf);

        if (iRet == 0) {
            iIndex.PutVal(0);
            // On code 0 the buffer holds the POI's coordinate, longitude first, followed by its
            // name; KLatLng takes latitude first, so the second value read is passed first.
            double longi = ByteUlit.getLong4(pBuf, iIndex); // CMGEOCOORD
            double lati = ByteUlit.getLong4(pBuf, iIndex);
            poi.SetCoordnate(new KLatLng(lati / 1024 / 3600, longi / 1024 / 3600));
            poi.SetName(ByteUlit.DerializeString(pBuf, iIndex));
            return true;
        } else {
            return false;
        }
    }

    private static KRECOLOR parseColor(int i_color) {
        // Splits an ARGB int into channels: 0x80FF8000 gives a=128, r=255, g=128, b=0. The 0xFF
        // masks discard the sign bits that >> carries in for colours with a high alpha.
        KRECOLOR k_color = new KRECOLOR();
        int[] pBuf = new int[4];
        pBuf[0] = (i_color >> 24) & 0xFF;
        pBuf[1] = (i_color >> 16) & 0xFF;
        pBuf[2] = (i_color >> 8) & 0xFF;
        pBuf[3] = (i_color >> 0) & 0xFF;

        k_color.a = pBuf[0];
        k_color.r = pBuf[1];
        k_color.g = pBuf[2];
        k_color.b = pBuf[3];
        return k_color;
    }

    public static int SetRTICUse(boolean bUse) {
        int iSize = 1;
        byte[] pBuf = new byte[1];
        // Writes the flag byte directly as 1 or 0 rather than through ByteUlit.
        pBuf[0] = (byte) (bUse ? 1 : 0);

        return MapJni.JNIAPI(APITYPE_SetRTICUse, iSize, pBuf);
    }

    public static int GetRTICUse(boolean[] use) {
        int iSize = 1;
        byte[] pBuf = new byte[iSize];

        int iRet = MapJni.JNIAPI(APITYPE_GetRTICUse, iSize, pBuf);

        // The answer goes into use[0], so the caller supplies an array of at least one element;
        // any nonzero byte counts as true.
        use[0] = pBuf[0] != 0;
        return iRet;
    }

    // 加偏
    public static KLatLng StandardToLocatePosition(KLatLng latLng) {
        final int iSize = 512;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The int cast holds any longitude, since 180*3686400 = 663552000 is below
        // Integer.MAX_VALUE.
        int x = (int) (latLng.longitude * 1024 * 3600);
        int y = (int) (latLng.latitude * 1024 * 3600);
        ByteUlit.putLong4(pBuf, x, iIndex);
        ByteUlit.putLong4(pBuf, y, iIndex);

        int iRet = MapJni.JNIAPI(APITYPE_StandardToLocatePosition, iSize, pBuf);
        if (iRet == 0) {
            // On code 0 a new KLatLng is built from the converted reply, latitude first; any other
            // code returns null.
            iIndex.PutVal(0); // CMGEOCOORD
            double longi = ByteUlit.getLong4(pBuf, iIndex);
            double lati = ByteUlit.getLong4(pBuf, iIndex);
            return new KLatLng(lati / 1024 / 3600, longi / 1024 / 3600);

        } else {
            return null;
        }
    }

    public static int UpdateUserShape(MapOverLayShapeNavigateArrow shape) {
        // Same serialize-and-send pattern as the other update overloads, with no empty-size check.
        int iSize = shape.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_UpdateUserShape, pBuf.length, pBuf);
    }

    public static int AddUserShape(MapOverLayShapeNavigateArrow shape) {
        // Same serialize-and-send pattern as the other add overloads, with no empty-size check.
        int iSize = shape.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_AddUserShape, pBuf.length, pBuf);
    }

    public static void mapMoveScale(float eventX, float eventY, float rate, int set_level) {
        // Moves the map so the touch point keeps its place while zooming: it reads the viewport
        // and the rotate center, moves the center toward the touch point scaled by rate, and then
        // changes the scale.
        KRect rect = new KRect();
        GetMapViewport(rect);

        KInt center_x = new KInt(0);
        KInt center_y = new KInt(0);
        GetMapRotateCenter(center_x, center_y);


        // Height is top minus bottom and is used to mirror the rotate center's y before
        // MoveToScreenPt.
        int height = (int) rect.iTop - (int) rect.iBottom;


        // Offsets are the distance from the touch point to the center divided by rate: center
        // (540, 960), touch (340, 760) and rate 2 give offsets (100, 100) and an x target of 540 -
        // 100 = 440.
        int offset_x = (int) ((center_x.IntVal() - eventX) / rate);
        int offset_y = (int) ((center_y.IntVal() - eventY) / rate);
        MoveToScreenPt(center_x.IntVal() - offset_x,
                height - center_y.IntVal() + offset_y,
                false
        );

        // A non-negative set_level wins and is treated as a zoom that SetMapScaleLevel flips;
        // otherwise the current scale value is divided by rate, so 2000 at rate 2 becomes 1000,
        // truncated to int.
        if (set_level >= 0) {
            Log.i("scale", "set_level" + set_level);
            SetMapScaleLevel(set_level);
        } else {
            KInt scale = new KInt(0);
            MapCore.GetMapScaleValue(scale);
            Log.i("scale", "getScale" + scale.IntVal());
            int new_scale = (int) (scale.IntVal() / rate);
            Log.i("scale", "setScale" + new_scale);
            SetMapScaleValue(new_scale, false);
        }
    }

    public static int calcDistance(final KLatLng ptStart, final KLatLng ptEnd, final KFloat dist) {
        int iSize = 16;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Start and end points are converted to engine units and sent as four 4-byte ints.
        long longstart = (long) (ptStart.longitude * 1024 * 3600);
        long latstart = (long) (ptStart.latitude * 1024 * 3600);
        long longend = (long) (ptEnd.longitude * 1024 * 3600);
        long latend = (long) (ptEnd.latitude * 1024 * 3600);

        ByteUlit.putLong4(pBuf, longstart, iIndex);
        ByteUlit.putLong4(pBuf, latstart, iIndex);
        ByteUlit.putLong4(pBuf, longend, iIndex);
        ByteUlit.putLong4(pBuf, latend, iIndex);

        MapJni.JNIAPI(APITYPE_CalcDistance, iSize, pBuf);
        // The distance is read as a float from offset 0 of the reply; the native return code is
        // dropped and 0 is always returned.
        dist.PutVal(ByteUlit.getFloat(pBuf, new KInt(0)));
        return 0;
    }

    public static int GetAddressCode(short[] codes) {
        int iSize = 200 * 2;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        int iRet = MapJni.JNIAPI(APITYPE_GetAddressCode, iSize, pBuf);

        // The reply is a 2-byte count followed by 2-byte codes in a 400-byte buffer.
        int num = ByteUlit.getShort2(pBuf, iIndex);

        // Copying stops at the smaller of the count and codes.length, so a count of 5 with a
        // 3-slot array fills 3; the count itself is not returned.
        for (int i = 0; i < num && i < codes.length; i++) {
            codes[i] = (short) ByteUlit.getShort2(pBuf, iIndex);
        }
        return iRet;
    }

    public static int AddUserShape(MapOverLayShapeMarker shape) {
        int iSize = shape.getSize();
        // As for ground and point shapes, size 0 returns 1 without a native call.
        if (iSize == 0) {
            return 1;
        }
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_AddUserShape, pBuf.length, pBuf);
    }

    public static int UpdateUserShape(MapOverLayShapeMarker shape) {
        int iSize = shape.getSize();
        // An empty marker returns 1 without calling the engine, matching AddUserShape.
        if (iSize == 0) {
            return 1;
        }
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_UpdateUserShape, pBuf.length, pBuf);
    }

    public static void setTileUrl(String strTileUrl, int xOrder, int yOrder, int zOrder) {
        byte[] bytes = null;
        try {
            bytes = strTileUrl.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The URL with 4 bytes of overhead, then the x, y and z order as 4-byte ints: a 30-byte
        // URL gives 4 + 30 + 12 = 46 bytes.
        final int iBufSize = 4 + bytes.length + 12;
        byte[] pBuf = new byte[iBufSize];
        KInt iIndex = new KInt(0);
        ByteUlit.SerializeString(pBuf, strTileUrl, iIndex);

        ByteUlit.putLong4(pBuf, xOrder, iIndex);
        ByteUlit.putLong4(pBuf, yOrder, iIndex);
        ByteUlit.putLong4(pBuf, zOrder, iIndex);

        MapJni.JNIAPI(APITYPE_SetTileUrl, iBufSize, pBuf);
        return;
    }

    public static int getNet() {
        final int iBufSize = 12;
        byte[] pBuf = new byte[iBufSize];
        KInt iIndex = new KInt(0);
        ByteUlit.putFloat(pBuf, iBufSize, iIndex);
        return MapJni.JNIAPI(APITYPE_GetNet, iBufSize, pBuf);
    }

    public static int setNet(int netStatus) {
        final int iBufSize = 4;
        byte[] pBuf = new byte[iBufSize];

        KInt iIndex = new KInt(0);
        // The status goes out as a 4-byte int and is logged before the call.
        ByteUlit.putLong4(pBuf, netStatus, iIndex);
        Log.i("setNet", "setNet:" + netStatus);
        return MapJni.JNIAPI(APITYPE_SetNet, iBufSize, pBuf);
    }


    // 多边形中的点
    public static boolean isPtInPoly(List<KLatLng> ptPoly, KLatLng point) {

        // Layout: the vertex count, each vertex as longitude then latitude through
        // MapTool.doubleToLong, then the test point; a triangle needs 4 + 3*8 + 8 = 36 bytes.
        final int iBufSize = ptPoly.size() * 8 + 12;
        byte[] pBuf = new byte[iBufSize];
        KInt iIndex = new KInt(0);

        ByteUlit.putLong4(pBuf, ptPoly.size(), iIndex);
        for (KLatLng pt : ptPoly) {
            ByteUlit.putLong4(pBuf, MapTool.doubleToLong(pt.longitude), iIndex);
            ByteUlit.putLong4(pBuf, MapTool.doubleToLong(pt.latitude), iIndex);
        }
        ByteUlit.putLong4(pBuf, MapTool.doubleToLong(point.longitude), iIndex);
        ByteUlit.putLong4(pBuf, MapTool.doubleToLong(point.latitude), iIndex);
        // Only a return of exactly 1 means inside; 0 or any other value gives false.
        if (MapJni.JNIAPI(APITYPE_IsPtInPoly, iBufSize, pBuf) == 1)
            return true;
        else
            return false;
    }

    public static int SetMapSwitch(MP_ENUM_SWITCH eObject, boolean bValue) {
        // Five bytes: the 4-byte switch id followed by a one-byte flag.
        int iSize = 5;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        ByteUlit.putLong4(pBuf, eObject.value(), iIndex);
        ByteUlit.putboolean(pBuf, bValue, iIndex);

        return MapJni.JNIAPI(APITYPE_SetMapSwitch, iSize, pBuf);
    }

    public static boolean GetMapSwitch(MP_ENUM_SWITCH eObject) {
        final int iSize = 4;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // The switch id goes in at offset 0 and the answer is read as a boolean from offset 0 of
        // the same buffer; the return code is ignored.
        ByteUlit.putLong4(pBuf, eObject.value(), iIndex);

        MapJni.JNIAPI(APITYPE_GetMapSwitch, iSize, pBuf);
        iIndex = new KInt(0);

        return ByteUlit.getboolean(pBuf, iIndex);
    }

    public static boolean SelectPolyline(final Point point, final KInt id) {
        final int iSize = 8;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        ByteUlit.putLong4(pBuf, point.x, iIndex);
        ByteUlit.putLong4(pBuf, point.y, iIndex);

        // Sends the screen point; on code 0 the selected line's id is read from offset 0 into id,
        // otherwise id is left untouched and false is returned.
        int iRet = MapJni.JNIAPI(APITYPE_SelectPolyline, iSize, pBuf);

        if (iRet == 0) {
            iIndex = new KInt(0);
            id.PutVal(ByteUlit.getLong4(pBuf, iIndex));
            return true;
        } else {
            return false;
        }
    }

    public static boolean selectOverlay(final Point point, int id) {
        final int iSize = 12;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Point and overlay id as three 4-byte ints; true only on code 0, and nothing is read
        // back.
        ByteUlit.putLong4(pBuf, point.x, iIndex);
        ByteUlit.putLong4(pBuf, point.y, iIndex);
        ByteUlit.putLong4(pBuf, id, iIndex);

        int iRet = MapJni.JNIAPI(APITYPE_OnOverLayClick, iSize, pBuf);

        if (iRet == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static int AddUserShape(MapOverlayShapeTile shape) {
        // Same serialize-and-send pattern as the other add overloads, with no empty-size check.
        int iSize = shape.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_AddUserShape, pBuf.length, pBuf);
    }

    public static int UpdateUserShape(MapOverlayShapeTile shape) {
        // Same serialize-and-send pattern as the other update overloads.
        int iSize = shape.getSize();
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);
        shape.Serialize(pBuf, iIndex);
        return MapJni.JNIAPI(APITYPE_UpdateUserShape, pBuf.length, pBuf);
    }


    /**
     * The native methods are bound by JNI name and do not go through JNIAPI, so the library that
     * provides them must be loaded before the first call.
     */
    public static native byte[] genMD5(byte[] data);

    public static native int setMapRotateCenter(int x, int y, int angle);

    public static native void setLowMemory(boolean lowMemory);

    /**
     * Last value passed to setNetworkStatus, starting at 1; getNetworkStatus returns this cached
     * value without asking the engine.
     */
    static int iNetworkStatus = 1;

    static public int setNetworkStatus(int networkStatus) {
        // The cached status is updated before the native call, so it changes even if the engine
        // rejects the value.
        iNetworkStatus = networkStatus;
        final int iBufSize = 4;
        byte[] pBuf = new byte[iBufSize];

        KInt iIndex = new KInt(0);
        ByteUlit.putLong4(pBuf, networkStatus, iIndex);
        int iRet = MapJni.JNIAPI(APITYPE_SetNetworkStatus, iBufSize, pBuf);

        //  无网到有网一瞬间更新一次地图瓦片
        if (networkStatus != 0 && MapGestureManager.s_handler != null) {
            MapGestureManager.s_handler.sendEmptyMessage(MapGestureManager.GL_REFRESH_MAP);
        }
        return iRet;
    }

    static public int getNetworkStatus() {
        return iNetworkStatus;
    }

    static public String getSDKVersion() {
        final int iBufSize = 200;
        byte[] pBuf = new byte[iBufSize];
        // The version string is decoded from the start of the 200-byte buffer; the native return
        // code is dropped.
        MapJni.JNIAPI(APITYPE_GetSDKVersion, iBufSize, pBuf);

        KInt kIndex = new KInt(0);
        return ByteUlit.DerializeString(pBuf, kIndex);
    }

    // 获取大比例
    static public int getMaxScaleValue() {
        final int iBufSize = 200;
        byte[] pBuf = new byte[iBufSize];
        // The result is the native return code itself; the 200-byte buffer is passed but never
        // read.
        return MapJni.JNIAPI(APITYPE_GetMaxScaleValue, iBufSize, pBuf);
    }

    // 获取小比例
    static public int getMinScaleValue() {
        final int iBufSize = 200;
        byte[] pBuf = new byte[iBufSize];
        // As with getMaxScaleValue, the value is the native return code and the buffer is not
        // read.
        return MapJni.JNIAPI(APITYPE_GetMinScaleValue, iBufSize, pBuf);
    }

    static public void clearTileCache(int id) {
        final int iBufSize = 4;
        byte[] pBuf = new byte[iBufSize];
        KInt iIndex = new KInt(0);

        // The tile cache id is the whole 4-byte payload.
        ByteUlit.putLong4(pBuf, id, iIndex);

        MapJni.JNIAPI(APITYPE_ClearTileCache, iBufSize, pBuf);
    }

    public static void setAuthInfo(String strAuth) {
        // The buffer allows 4 bytes plus two per Java char of the string, so 16 chars give 36
        // bytes.
        final int iBufSize = 4 + strAuth.length() * 2;
        byte[] pBuf = new byte[iBufSize];
        KInt iIndex = new KInt(0);

        ByteUlit.SerializeString(pBuf, strAuth, iIndex);

        MapJni.JNIAPI(APITYPE_SetAuthInfo, iBufSize, pBuf);
    }

    // 设置run type
    static public int setRunType(int iRunType) {
        final int iBufSize = 4;
        byte[] pBuf = new byte[iBufSize];

        KInt iIndex = new KInt(0);
        // The run type is the whole 4-byte payload.
        ByteUlit.putLong4(pBuf, iRunType, iIndex);

        return MapJni.JNIAPI(APITYPE_SetRunType, iBufSize, pBuf);
    }

    public static KCameraPosition OverviewMapEx(final LatLngBounds bounds, final int leftPadding, final int rightPadding, final int topPadding, final int bottomPadding) {
        final int iSize = 32;
        byte[] pBuf = new byte[iSize];
        KInt iIndex = new KInt(0);

        // Same bounds layout as the single-padding overload, followed by left, right, top and
        // bottom padding as 4-byte ints, 32 bytes in all.
        long temp = (long) (bounds.southwest.longitude * 1024 * 3600);
        ByteUlit.putLong4(pBuf, temp, iIndex);

        temp = (long) (bounds.northeast.longitude * 1024 * 3600);
        ByteUlit.putLong4(pBuf, temp, iIndex);

        temp = (long) (bounds.northeast.latitude * 1024 * 3600);
        ByteUlit.putLong4(pBuf, temp, iIndex);

        temp = (long) (bounds.southwest.latitude * 1024 * 3600);
        ByteUlit.putLong4(pBuf, temp, iIndex);

        ByteUlit.putLong4(pBuf, leftPadding, iIndex);
        ByteUlit.putLong4(pBuf, rightPadding, iIndex);
        ByteUlit.putLong4(pBuf, topPadding, iIndex);
        ByteUlit.putLong4(pBuf, bottomPadding, iIndex);

        int iRet = MapJni.JNIAPI(APITYPE_OverViewMapExFree, iSize, pBuf);

        // On code 0 the camera is read from offset 0 in the same order and units as in the other
        // overload; any other code gives null.
        if (iRet == 0) {
            iIndex.PutVal(0);

            final KCameraPosition pos = new KCameraPosition();
            long lon = ByteUlit.getLong4(pBuf, iIndex);
            long lat = ByteUlit.getLong4(pBuf, iIndex);
            pos.target.longitude = ((double) lon) / 1024 / 3600;
            pos.target.latitude = ((double) lat) / 1024 / 3600;
            pos.bearing = ByteUlit.getFloat(pBuf, iIndex);
            pos.tilt = ByteUlit.getFloat(pBuf, iIndex);
            pos.zoom = ByteUlit.getFloat(pBuf, iIndex);
            return pos;
        } else {
            return null;
        }
    }


    /**
     * Native method bound by JNI name, called directly without a JNIAPI buffer.
     */
    public static native void clearMapText();
}
