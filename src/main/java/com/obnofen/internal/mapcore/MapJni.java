/*
 * Static bridge from Java to the native map engine. JNIAPI sends an event id and a request buffer
 * under a sequence number. Callbacks are registered by plugin and function name and removed by
 * event id. The other methods query and store offline map data for cities, provinces and
 * downloadable map packages. They also set or read engine settings such as the save path, server
 * index, RTIC server and HTTPS use.
 */
package com.obnofen.internal.mapcore;

import android.graphics.Bitmap;

import com.obnofen.internal.mapcore.offlinemap.entity.CityInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.MapdataInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.ObjectInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.ProvinceInfo;

import java.util.ArrayList;

/**
 * Every method except saveInfo lives in the obnofen native library, loaded when the class
 * initializes. If that load fails, class initialization fails and none of these methods can be
 * used.
 */
public class MapJni {
	static {
		System.loadLibrary("obnofen");
	}
	/*!
     * @param seqNo 请求的序列号
     * @param eventID  eventID
     * @param buff eventBuffer
     * @return int int类型ret
     * @brief 对map数据的操作
     */
	public static native int JNIAPI(final int seqNo, final int eventID, final byte[] buff);
	/**
	 * 注册callback
	 * @param pluginName 插件名字
	 * @param callbackName 函数名称
	 * @param extra
	 * @param extId
	 * @return
	 */
	public static native int registerStaticCallback(final String pluginName, final String callbackName, final String extra, final int extId);
	/**
	 * 注销callback
	 * @param eventId 事件id
	 * @return
	 */
	public static native int unregisterCallback(final int eventId);
	 public static native void  init(final String path); 
	 public static native void  destroy(); 
	 /**
     * 
     *直辖市列表
     */
	 public static native ArrayList<CityInfo> GetAllMunicipality(); 
	
	 public static native void setCityinfo(CityInfo city);
	 public static native void setProvinceinfo(ProvinceInfo province);
	 public static native void setMapdatainfo(MapdataInfo data);
	 public static native CityInfo getitemBycityname(String cityname);
	 public static native CityInfo getitemBycitycode(String citycode);
	 public static native ProvinceInfo getitemByprovincename(String provincename);
	 public static native ProvinceInfo getitemByprovincecode(String provincecode);
	 public static native ArrayList<MapdataInfo> getDownloadinfoByname(String mapname);
	 public static native ArrayList<MapdataInfo> getDownloadinfoBycode(String mapcode);	
	 public static native ProvinceInfo getNationdatainfo(String nationcode);
	 /**
	   * 获得全国城市信息
	   */
      public static native ArrayList<CityInfo> getCitylist();
      /**
	   * 获得全国省份信息
	   */
      public static native ArrayList<ProvinceInfo> getProvincelist();  
      public static native ArrayList<MapdataInfo> getRemoveinfo(String mapname); 
      public static native int getCitylistVersion();
      public static native ArrayList<MapdataInfo> getDownloadinfoByprovincename(String provincename);
      public static native void  drawIntoBitmap(Bitmap bitmap, int buff, int img);
      public static native int getLvl3Version();
	 public static native void parserMapfile(String data, int len);

	 /**
	  * Routes an info object to the native setter for its runtime type: CityInfo goes to
	  * setCityinfo and ProvinceInfo to setProvinceinfo. Null and any other type are ignored
	  * without error.
	  */
	 public static void saveInfo(ObjectInfo info){
		 if(info == null)
			 return;
		  if(info instanceof CityInfo){
			  setCityinfo((CityInfo)info);
		  }
		  if(info instanceof ProvinceInfo){
			  setProvinceinfo((ProvinceInfo)info);
		  }
	 }
	
	 /**
	  * Setting pairs such as this one keep their value in the native library, not in a Java field.
	  */
	 public static native void setSavepath(String path);
	 public static native String getSavepath();
	 
	 public static native String getOfflineURL(byte[] cmd);
	 
	 public static native int getServerIndex();
	 public static native void setServerIndex(int index);
	 
	 public static native void setRTICServer(String server);
	 public static native String getRTICServer();
	 
	 /**
	  * The HTTPS setting is passed and returned as an int, not a boolean.
	  */
	 public static native void setUseHttps(int ishttps);
	 public static native int getUseHttps();
	 
	 public static native boolean isRTICCityExist(int cityid);
	 
}
