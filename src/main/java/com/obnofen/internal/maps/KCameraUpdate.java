package com.obnofen.internal.maps;

import com.obnofen.internal.driver.base.MapTool;
import com.obnofen.internal.mapcore.KFloat;
import com.obnofen.internal.mapcore.KGEOCOORD;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.maps.model.KCameraPosition;
import com.obnofen.internal.maps.model.KLatLng;

/**
 * 一次摄像机变化：目标位置，以及要应用的部分（1 中心点，2 缩放级别，4 倾角，8 旋转角）
 */
public class KCameraUpdate {

    public KCameraPosition targetPosition;
    public byte m_byUpdateType;

    /**
     * 从地图核心读出的当前摄像机位置
     */
    public KCameraUpdate() {
        KGEOCOORD center = new KGEOCOORD();
        MapCore.GetMapCenter(center);
        KFloat level = new KFloat(0);
        MapCore.GetMapScaleLevel(level);
        KFloat tilt = new KFloat(0);
        MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_PitchAngle.value(), tilt);
        KFloat bearing = new KFloat(0);
        MapCore.GetConfiguration(MapCore.NE_MapParam_Object.NE_Map_RotateAngle.value(), bearing);
        targetPosition = new KCameraPosition(new KLatLng(MapTool.longToDouble(center.lLatitude),
                MapTool.longToDouble(center.lLongitude)), level.FloatVal(), tilt.FloatVal(), bearing.FloatVal());
        m_byUpdateType = 0xF;
    }

    public KCameraUpdate(KCameraPosition target) {
        targetPosition = new KCameraPosition(target.target, target.zoom, target.tilt, target.bearing);
        m_byUpdateType = 0xF;
    }

    public boolean isUpdateLatLng() {
        return (m_byUpdateType & 1) != 0;
    }

    public boolean isUpdateZoom() {
        return (m_byUpdateType & 2) != 0;
    }

    public boolean isUpdateTilt() {
        return (m_byUpdateType & 4) != 0;
    }

    public boolean isUpdateBearing() {
        return (m_byUpdateType & 8) != 0;
    }
}
