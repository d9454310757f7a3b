/*
 * Checks offline map data versions on its own thread and downloads the city list when the server's
 * differs. With no ObjectInfo, run starts a Timer that every ten minutes compares the native city
 * list version with the server's, publishes the result in SERVICE_NUMBER and to the handler, and
 * posts for a new list on a mismatch; with an ObjectInfo it makes one such check for that city or
 * province and reports it by LOADING_UPDATE messages and the info's state. Every download goes
 * through updateCityList, which saves the reply and hands it to the native parser under
 * DownloadInstance.OfflineDataLock, leaving its outcome in mError.
 */
package com.obnofen.internal.mapcore.offlinemap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obnofen.api.maps.offlinemap.OfflineMapStatus;
import com.obnofen.internal.driver.base.HttpTool;
import com.obnofen.internal.driver.broadcastReceiver.NetWorkMonitorReceiver;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.mapcore.MapJni;
import com.obnofen.internal.mapcore.offlinemap.entity.CityInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.MapdataInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.ObjectInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.ProvinceInfo;
import com.obnofen.internal.maps.KMapView;
import com.obnofen.internal.services.rtic.ByteHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateThread extends Thread {
    public static final String TAG = "UpdateThread";
    public static final int OK = 0;
    public static final int NETERROR = 1;
    public static final int SDCARDERROR = 2;
    public static final int DOWNLOAD_BUFFER = 1024 * 1024;
    public static final int CITYLISTDAT = 100;
    public static final int LV3LISTDAT = 101;

    private boolean mFinished = false;
    /**
     * Outcome of the latest download: OK, or an OfflineMapStatus exception code that
     * updateCityList sets and never clears.
     */
    private int mError = OK;
    private Handler mHandler;
    private ObjectInfo mInfo;
    /**
     * Static, so it is shared by every instance; run sets it once its path returns.
     */
    public static boolean isInit = false;

    private HttpURLConnection mConn = null;
    private InputStream mInStream = null;
    /**
     * Native-built address to which the city list request body is posted.
     */
    String strURL = MapJni.getOfflineURL(new byte[10]);
    /**
     * Last data version text, shared by all instances; each timer tick replaces it with the server
     * or local version.
     */
    public static String SERVICE_NUMBER = "0.0";
    /**
     * While true, the next tick posts SERVICE_NUMBER to the handler; it is set again after each
     * successful list download.
     */
    public boolean firstTime = true;

    /**
     * A null info selects the periodic city list check in run; otherwise run makes a one-off check
     * for that info.
     */
    public UpdateThread(Handler handler, ObjectInfo info) {
        mHandler = handler;
        mInfo = info;
    }

    /**
     * Posts the request body to the given url, saves the response into the offline data
     * directory and hands the saved file to the native parser.
     *
     * @param url the url
     * @param params the request body
     * @param type the list type passed to the parser
     */
    public void updateCityList( String url , String params, int type ) {
    	
        HttpURLConnection conn = null;
        InputStream inStream = null;
        FileOutputStream out = null;
        try {
        	URL realUrl = new URL(url);
            conn = (HttpURLConnection) realUrl.openConnection();
            // Only the connect step is limited to five seconds.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", realUrl.toString());
            //设置请求正文的内容类型  
            conn.setRequestProperty("Charset", "UTF-8");  
            //要注意的是connection.getOutputStream会隐含的进行connect， 
            // 获取URLConnection对象对应的输出流  
            OutputStreamWriter writer=new OutputStreamWriter(conn.getOutputStream());  
            // 发送请求参数
            writer.write(params);
            // flush输出流的缓冲 
            writer.flush();  
            writer.close();  
            
            // getContentLength sends the request if needed and gives -1 for an unknown length; the
            // value is only logged.
            int fileSize = conn.getContentLength();
            
            Log.v(TAG, " fileSize = " + fileSize);
            // getOutputStream has already connected, so this call has no effect.
            conn.connect();
            File filesaveDir = DownloadInstance.getDefaultSavePath();
            Log.v(TAG, "downloadUrl = " + filesaveDir);
            // The saved file is named after the url's last path segment, e.g. a/b/list.dat gives
            // list.dat.
            int pos = url.lastIndexOf("/");
            String filename = url.substring(pos + 1, url.length());
            Log.v(TAG, " update filename = " + filename);

            File saveFile = new File(filesaveDir, filename);
            // An old copy is deleted because the stream below opens in append mode.
            if (saveFile.isFile() && saveFile.exists()) {
                saveFile.delete();
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                inStream = conn.getInputStream();
                
            } else {
                // This reaches the catch below, which records a network error and skips parsing.
                throw new IOException("city list request answered " + code);
            }
            byte[] buffer = new byte[DOWNLOAD_BUFFER];
            int offset = 0;

            out = new FileOutputStream(saveFile, true);
            // Each read takes at most 100 KiB of the 1 MiB buffer.
            while ((offset = inStream.read(buffer, 0, 100 * 1024)) != -1) {
                try {
                    out.write(buffer, 0, offset);

                } catch (Exception e) {
                    // A failed write records an SD card error but reading goes on, and the file is
                    // still parsed.
                    e.printStackTrace();
                    mError = OfflineMapStatus.EXCEPTION_SDCARD;
                }
            }
            // Parsing holds OfflineDataLock so it does not overlap other code that takes the same
            // lock around the native offline data.
            synchronized (DownloadInstance.OfflineDataLock) {
                MapJni.parserMapfile(saveFile.getAbsolutePath(), type);
            }
            Log.v(TAG, "Thread update finish");
        } catch (IOException e) {
            e.printStackTrace();
            mError = OfflineMapStatus.EXCEPTION_NETWORK;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                // The close runs on a separate thread that reads these two fields when it starts.
                mConn = conn;
                mInStream = inStream;

                // release the connection and stream off this thread
                Runnable disconectRunable = new Runnable() {
                    public void run() {
                        HttpURLConnection mThreadConn = mConn;
                        InputStream mThreadInStream = mInStream;
                        if (mThreadConn != null) {
                            mThreadConn.disconnect();
                            mThreadConn = null;
                        }
                        if (mThreadInStream != null) {
                            try {
                                mThreadInStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mThreadInStream = null;
                        }
                    }
                };
                new Thread(disconectRunable).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public void run() {
        if (mInfo == null) {
            updateCitylist();
        } else {
            updateInfo();
        }
        // updateCitylist only schedules the timer and returns, so for that path both flags are set
        // before the first tick completes.
        isInit = true;
        mFinished = true;
    }

    Timer mUpdateCityListTimer = null;

    void updateCitylist() {

        // Each call makes a new Timer; Release cancels the one last stored.
        mUpdateCityListTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The native version is an int; ByteHelper turns it into the text form compared
                // and published below.
                int version = MapJni.getCitylistVersion();
                String localVersion = ByteHelper.getVersionByInt(version);
                
                // Offline, the local version is posted and the tick ends; with no handler the tick
                // goes on to the server request.
                if (NetWorkMonitorReceiver.NET_TYPE.no_net == NetWorkMonitorReceiver.NetType) {
                	SERVICE_NUMBER = localVersion;
                    if (mHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = KMapView.WHAT_SERVICE_NUMBER;
                        msg.obj = SERVICE_NUMBER;
                        mHandler.sendMessage(msg);
                        return;
                    }
                }
                

                String str_body = WebServiceUtil.findServiceUrl(WebServiceUtil.SERVICE_URL_TYPE.getOfflineDataVersion,0,0);
                byte[] respond = HttpTool.GetMapData(str_body, false);
                if (respond == null || respond.length == 0) {
                    Log.v(TAG, "respond == null");
                    SERVICE_NUMBER = localVersion;
                } else {
                    // The body is decimal text. A body that is not counts as the local version, as
                    // a missing one does, since an exception escaping a TimerTask stops the Timer.
                    int iServerVersion = WebServiceUtil.versionFromReply(respond, version);
                    SERVICE_NUMBER = ByteHelper.getVersionByInt(iServerVersion);
                    Log.i(TAG, "serviceVersion:" + SERVICE_NUMBER);
                }

            
                Log.i(TAG, "stringLocalVersion:" + localVersion);
                // Matching versions only compare the SDK's major version with the data's; a
                // differing server version fetches a new city list.
                if (String.valueOf(localVersion).equals(SERVICE_NUMBER)) {
                    checkVersion(MapCore.getSDKVersion(), SERVICE_NUMBER);
                } else{
                    str_body = WebServiceUtil.findServiceUrl(WebServiceUtil.SERVICE_URL_TYPE.getCityList, 0, 0);
                    Log.v(TAG, " strURL = " + strURL);
                    // Cleared first, since updateCityList only sets error codes.
                    mError = OK;
                    updateCityList(strURL,str_body,CITYLISTDAT);
                    // Only a list that arrived whole is announced; after a failure the versions
                    // still differ, so the next tick fetches it again.
                    if (mError == OK) {
                        DownloadInstance downloadInstance = DownloadInstance.getInstance();
                        if(downloadInstance != null){
                        	downloadInstance.onVersionUpdate();
                        }
                        firstTime = true;
                    }
                }

                // So the handler hears the version on the first tick and after a successful list
                // download, not on every tick.
                if (firstTime && mHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = KMapView.WHAT_SERVICE_NUMBER;
                    msg.obj = SERVICE_NUMBER;                    
                    mHandler.sendMessage(msg);
                    
                    firstTime = false;
                }
            }
        };
        // First tick at once, then every 600 000 ms, which is ten minutes.
        mUpdateCityListTimer.schedule(task, 0, 600 * 1000);
    }

    /**
     * Cancels the timer; a tick already running is allowed to finish.
     */
    public void Release() {
        if (mUpdateCityListTimer != null) {
            mUpdateCityListTimer.cancel();
            mUpdateCityListTimer = null;
        }
    }

    /**
     * Compares the text before the first dot, e.g. SDK 2.1.0 with data 2.3 gives 2 and 2, so
     * OK_DOWNLOAD, while data 3.0 gives UPDATE_APP; a version with no dot makes substring throw.
     */
    public static void checkVersion(String SDKVer, String ServerDataVer) {
        String sdkMaxVer = SDKVer.substring(0, SDKVer.indexOf("."));
        String serverMaxVer = ServerDataVer.substring(0, ServerDataVer.indexOf("."));
        if (serverMaxVer.equals(sdkMaxVer)) {
            DownloadInstance.versionState = DownloadInstance.VERSION_STATE.OK_DOWNLOAD;
        } else {
            DownloadInstance.versionState = DownloadInstance.VERSION_STATE.UPDATE_APP;
        }
    }

    /**
     * Sends a two-byte request for the level-3 list version and, when it differs from the native
     * one, a one-byte request for the list url, then downloads that url with an empty body.
     */
    void updateLv3list() {
        int localversion = MapJni.getLvl3Version();

        byte[] send = new byte[2];
        send[0] = 1;
        send[1] = 1;
        byte[] respond = WebServiceUtil.getResponse(send);
        if (respond == null || respond.length == 0) {
            Log.v(TAG, "respond == null");
            return;
        }
        // The version is read here as decimal text, as updateInfo and the timer read theirs.
        int remoteversion = Integer.valueOf(new String(respond));
        Log.v(TAG, " updateLv3list localversion = " + localversion + " remoteversion = " + remoteversion);
        if (localversion != remoteversion) {
            byte[] citylist = new byte[1];
            citylist[0] = 3;
            byte[] clrespond = WebServiceUtil.getResponse(citylist);
            if (clrespond == null) {
                Log.v(TAG, "clrespond == null");
                return;
            }
            String url = new String(clrespond);
            Log.v(TAG, " url = " + url);
            updateCityList(url,"",LV3LISTDAT);
        }
    }

    /**
     * Sends the info to the native side, cast by its type; types other than province or city are
     * not sent.
     */
    void setmInfoToJni(ObjectInfo info) {
        if (info.getType() == CommonDefine.TYPE_PROVINCE) {
            MapJni.setProvinceinfo((ProvinceInfo) info);
        } else if (info.getType() == CommonDefine.TYPE_CITY) {
            MapJni.setCityinfo((CityInfo) info);
        }
    }

    /**
     * Returns null for types other than province or city.
     */
    ArrayList<MapdataInfo> getMapdataInfo(ObjectInfo info) {
        if (info.getType() == CommonDefine.TYPE_PROVINCE) {
            return MapJni.getDownloadinfoByprovincename(info.getName());
        } else if (info.getType() == CommonDefine.TYPE_CITY) {
            return MapJni.getDownloadinfoByname(info.getName());
        }
        return null;
    }

    void updateInfo() {
        if (mInfo == null) {
            return;
        }

        if (DownloadInstance.versionState != DownloadInstance.VERSION_STATE.OK_DOWNLOAD) {
            try {
                throw new Exception("SDK NEW_VERSION !");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The DOWNLOADING state reaches the native side before any network call.
        mInfo.setState(OfflineMapStatus.DOWNLOADING);
        setmInfoToJni(mInfo);
        String url = WebServiceUtil.findServiceUrl(WebServiceUtil.SERVICE_URL_TYPE.getOfflineDataVersion,0,0);
        byte[] respond = HttpTool.GetMapData(url, false);
        // An empty reply ends with a network error state and no handler message.
        if (respond == null || respond.length == 0) {
            Log.v(TAG, "respond == null");
            mInfo.setState(OfflineMapStatus.EXCEPTION_NETWORK);
            setmInfoToJni(mInfo);
            return;
        }

        // Reads the decimal text the timer path reads. A reply that is not a number counts as
        // the local version, as it does there.
        int localversion = -1;
        localversion = MapJni.getCitylistVersion();
        int remoteversion = WebServiceUtil.versionFromReply(respond, localversion);
        // Same version: the handler gets LOADING_UPDATE with status false and the item ends
        // FINISHED.
        if (localversion == remoteversion) {
            // 离线地图数据没有更新
            Message message = new Message();
            message.what = CommonDefine.LOADING_UPDATE;
            Bundle bundle = new Bundle();
            bundle.putBoolean("status", false);
            bundle.putString("name", mInfo.getName());
            message.setData(bundle);
            mHandler.sendMessage(message);
            mInfo.setState(OfflineMapStatus.FINISHED);
            setmInfoToJni(mInfo);
        } else {
            String cityListStr = WebServiceUtil.findServiceUrl(WebServiceUtil.SERVICE_URL_TYPE.getCityList, 0, 0);
            Log.v(TAG, " strURL = " + strURL);
            updateCityList(strURL,cityListStr,CITYLISTDAT);
            if (mError == OK) {
                ObjectInfo newinfo = null;
                // The item is read again from the freshly parsed list, and its version is compared
                // with mInfo's.
                if (mInfo.getType() == CommonDefine.TYPE_PROVINCE) {
                    newinfo = MapJni.getitemByprovincename(mInfo.getName());
                } else if (mInfo.getType() == CommonDefine.TYPE_CITY) {
                    newinfo = MapJni.getitemBycityname(mInfo.getName());
                } else {
                    // Other types end here without publishing a final state.
                    return;
                }
                if (newinfo.getVersion() == mInfo.getVersion()) {
                    // 离线地图数据没有更新
                    Message message = new Message();
                    message.what = CommonDefine.LOADING_UPDATE;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("status", false);
                    bundle.putString("name", newinfo.getName());
                    message.setData(bundle);
                    mInfo.setState(OfflineMapStatus.FINISHED);
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = CommonDefine.LOADING_UPDATE;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("status", true);
                    bundle.putString("name", newinfo.getName());
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                    mInfo.setState(OfflineMapStatus.NEW_VERSION);
                }// if (newinfo.getVersion() == mInfo.getVersion())
            } else {// if (mError == OK)
                // The download's error code becomes the item's state.
                mInfo.setState(mError);
            }// if (mError == OK)
            // Both outcomes of the download are published to the native side here.
            setmInfoToJni(mInfo);
        }
    }

    public int getErrorInfo() {
        return mError;
    }
}// public class UpdateThread extends Thread
