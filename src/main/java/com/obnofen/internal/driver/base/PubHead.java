/*
 * Holds shared integer codes for map zoom steps, map operation kinds, rotation modes and request
 * codes.
 */
package com.obnofen.internal.driver.base;

public class PubHead {
    
    /*屏幕常量*/
    public static final int MP_ZOOM_STEP_BEGIN = 3000;    //渐进放大或缩小起始
    public static final int MP_ZOOM_STEP_IN = 3001;    //渐进放大
    public static final int MP_ZOOM_STEP_OUT = 3002;    //渐进缩小
    public static final int MP_ZOOM_STEP_END = 3003;    //渐进放大或缩小结束
    
    public static final int MP_ZOOM_IN = 3004;    //放大
    public static final int MP_ZOOM_OUT = 3005;    //缩小
    
    public static final int MP_ZOOM_STEP_IN_DEFAULT = 3006;    //默认渐进放大
    public static final int MP_ZOOM_STEP_OUT_DEFAULT = 3007;    //默认渐进缩小
    
    /**
     * Operation kinds run from 0 to 4, apart from the 3000-range zoom codes and the 6000-range
     * rotation codes, so none of these three groups shares a value.
     */
    public static final int OPERATOR_OTHER    = 0;
    public static final int OPERATOR_MOVE    = 1;
    public static final int OPERATOR_ZOOM    = 2;
    public static final int OPERATOR_ROTATE    = 3;
    public static final int OPERATOR_BACK    = 4;
    
    public static final int MP_ROTATE_MAP = 6000;//代表旋转地图操作状态
    public static final int MP_ROTATE_CAR = 6001;//代表旋转小车操作状态
    public static final int MP_ROTATE_EYE = 6002;//代表旋转（俯仰角）操作状态（主要用于在3D状态下使用）
    
    //请求代码
    public static final int REQUEST_CODE_JNGEOCOORD = 0;

}
