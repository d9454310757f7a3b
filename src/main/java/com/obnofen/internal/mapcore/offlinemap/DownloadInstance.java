/*
 * Queues offline map downloads for cities, provinces or the whole-country data set and runs them
 * one at a time on a single background thread, with pause, remove and update checks.
 * downloadByName looks up an ObjectInfo through MapJni, marks it waiting and appends it, or each
 * unfinished city of a province, to mDownloadQueue, then wakes DownloadThread. The thread takes
 * the head item, asks the server for one URL per map file, fetches each file with an HTTP Range
 * request appended to a local file, hands it to MapJni for parsing and marks the item finished.
 * pause and remove take waiting items out of the queue directly, but for the item in progress they
 * only set a request flag, which the thread checks between reads. State changes are saved through
 * MapJni.saveInfo and reported to the static listener set by getInstance, so that call must come
 * first.
 */
package com.obnofen.internal.mapcore.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obnofen.api.maps.MapException;
import com.obnofen.api.maps.offlinemap.OfflineMapStatus;
import com.obnofen.internal.driver.base.HttpTool;
import com.obnofen.internal.driver.base.HttpsPost;
import com.obnofen.internal.driver.broadcastReceiver.NetWorkMonitorReceiver;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.mapcore.MapJni;
import com.obnofen.internal.mapcore.offlinemap.entity.CityInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.MapdataInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.ObjectInfo;
import com.obnofen.internal.mapcore.offlinemap.entity.ProvinceInfo;
import com.obnofen.internal.maps.KMapInitializer;
import com.obnofen.internal.services.rtic.ByteHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Holds the shared queue and the one download thread. The thread starts in the private
 * constructor, so it is running from the first getInstance(context, callback) call on.
 */
public class DownloadInstance {
	public static final String TAG = DownloadInstance.class.getName();

	/**
	 * Stays null until the two-argument getInstance has run once.
	 */
	public static DownloadInstance instance;

	/**
	 * Requests from caller threads to the download thread, read through judgeReq while a file
	 * streams. REQ_NULL means carry on.
	 */
	public enum DOWNLOAD_REQ {
		REQ_NULL, // 无请求，下载中
		REQ_PAUSE, // 请求暂停下载
		REQ_REMOVE // 请求删除下载
	}

	/**
	 * Waiting items in FIFO order. Every access locks on the list itself, and entries are matched
	 * by adCode rather than by identity.
	 */
	public ArrayList<ObjectInfo> mDownloadQueue = new ArrayList<ObjectInfo>(); // 加入下载队列
	private DownloadThread mDownloadThread = new DownloadThread();
	
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes, allocated afresh on each call to download.
	 */
	public static final int READ_BUFFER = 5 * 1024 * 1024; // buffer 5M

	private DownloadInstance() {
		mDownloadThread.start();
	}

	/**
	 * The instance is created only once, but each call replaces the static listener and context,
	 * so the latest caller receives every callback, including those for downloads started earlier.
	 */
	public static DownloadInstance getInstance(Context context, OnDownloadStatusChangedListener callback) {
		if (instance == null) {
			instance = new DownloadInstance();
		}
		mDownloadStatusChangedListener = callback;
		mContext = context;
		return instance;
	}

	/**
	 * Returns null if the two-argument overload has never run.
	 */
	public static DownloadInstance getInstance() {
		return instance;
	}

	public static Integer OfflineDataLock = 0;

	/**
	 * 通过城市名或省名获取ObjectInfo
	 * 
	 * @param name
	 * @return
	 */
	public ObjectInfo getInfoByName(String name) {
		// A city lookup is tried first; a null result or an empty name falls back to the province
		// lookup. Callers use the result without a null check, so the name must resolve to an
		// item.
		ObjectInfo info;
		info = MapJni.getitemBycityname(name);
		if (info == null || info.getName().isEmpty()) {
			info = MapJni.getitemByprovincename(name);
		}
		return info;
	}

	/**
	 * 获取Info在队列中位置
	 * 
	 * @param info
	 * @return
	 */
	private int getIndexofQueue(ObjectInfo info) {
		// Returns the index of the first entry with the same adCode, or -1. Callers hold the
		// mDownloadQueue lock while calling it.
		int iIndex = -1;
		for (int i = 0; i < mDownloadQueue.size(); i++) {
			if (mDownloadQueue.get(i).getAdCode() == info.getAdCode()) {
				iIndex = i;
				break;
			}
		}

		return iIndex;
	}

	/**
	 * 移除info由于队列中
	 * 
	 * @param info
	 */
	private void removeInQueue(ObjectInfo info) {
		// Removes only the first match. The caller must already hold the queue lock.
		int index = getIndexofQueue(info);
		if (index != -1) {
			mDownloadQueue.remove(index);
		}
	}

	/**
	 * 判断该城市信息是否正在连接服务器下载
	 * 
	 * @param info
	 * @return
	 */
	private boolean isInfoDownloading(ObjectInfo info) {
		// Reads the thread's mCurInfo without a lock. The result is true only for the item the
		// thread is processing, compared by adCode.
		if (mDownloadThread.mCurInfo != null
				&& mDownloadThread.mCurInfo.getAdCode() == info.getAdCode()) {
			return true;
		}
		return false;
	}

	/**
	 * 根据城市或省信息下载相应的离线数据
	 * 
	 * @param name
	 */
	public void downloadByName(String name) {
		ObjectInfo info = getInfoByName(name);

		boolean bInfoInQueue = false;
		synchronized (mDownloadQueue) {
			int iIndex = getIndexofQueue(info);
			if (iIndex != -1)
				bInfoInQueue = true;
		}

		// An item already queued, already complete or currently active is left alone, so repeated
		// calls do not queue duplicates.
		if (bInfoInQueue || info.getState() == OfflineMapStatus.FINISHED || isInfoDownloading(info))
			return;

		// For an outdated item, remove deletes the old files and resets the state to NONE.
		// Progress is then zeroed so it counts up from nothing again.
		if (info.getState() == OfflineMapStatus.NEW_VERSION) {
			remove(name);
			info.setDownloadsize(0);
		}
		// The item is marked waiting, saved and reported before it is queued. For a province this
		// covers the province record; its cities follow below.
		info.setState(OfflineMapStatus.WAITING); // 3下载等待
		MapJni.saveInfo(info);
		mDownloadStatusChangedListener.onDownload(info);
		// A single city or the whole-country item goes into the queue as one entry. A province is
		// split into its cities and never enters the queue itself.
		if (info instanceof CityInfo || info.getAdCode() == CommonDefine.ALLDATA_CODE) {
			synchronized (mDownloadQueue) {
				mDownloadQueue.add(info);
			}
			// notifyAll must hold the thread's monitor. It wakes run if run is waiting on an empty
			// queue.
			synchronized (mDownloadThread) {
				mDownloadThread.notifyAll();
			}
		} else if (info instanceof ProvinceInfo) {
			ProvinceInfo provinceInfo = (ProvinceInfo) info;
			ArrayList<CityInfo> citys = provinceInfo.getCitylist();
			for (int i = 0; i < citys.size(); i++) {
				CityInfo cityInfo = citys.get(i);
				boolean bCityInfoInQueue = false;
				synchronized (mDownloadQueue) {
					if (getIndexofQueue(cityInfo) != -1)
						bCityInfoInQueue = true;
				}
				// Each city is checked against the same skip rules as a single item, so cities
				// that are complete, queued or active keep their state.
				if (bCityInfoInQueue || isInfoDownloading(cityInfo) || cityInfo.getState() == OfflineMapStatus.FINISHED) {
					continue;
				}
				cityInfo.setState(OfflineMapStatus.WAITING); // 3下载等待
				MapJni.saveInfo(cityInfo);
				mDownloadStatusChangedListener.onDownload(cityInfo);
				synchronized (mDownloadQueue) {
					mDownloadQueue.add(cityInfo);
				}
				synchronized (mDownloadThread) {
					mDownloadThread.notifyAll();
				}
			}
		}
		// With no network, an error is reported, but the items stay queued as WAITING.
		if (NetWorkMonitorReceiver.NetType == NetWorkMonitorReceiver.NET_TYPE.no_net) {
			mDownloadStatusChangedListener.onError(new MapException("http连接失败"));
		}
	}

	/**
	 * 下载线程
	 *
	 */
	class DownloadThread extends Thread {
		private String strURL = MapJni.getOfflineURL(new byte[10]);
		private String version = MapCore.getSDKVersion();

		/**
		 * Written by caller threads through request and read by the download loop and judgeReq.
		 */
		private DOWNLOAD_REQ mCurReq = DOWNLOAD_REQ.REQ_NULL;

		/**
		 * The item being processed, null between items. Other threads read it to decide whether to
		 * queue or to send a request.
		 */
		ObjectInfo mCurInfo = null;

		/**
		 * The file most recently written by download; downloadFile passes its path to
		 * parserMapfile.
		 */
		File saveFile = null;
		/**
		 * Overwrites any earlier request, so only the latest one counts.
		 */
		public void request(DOWNLOAD_REQ req) {
			synchronized (mCurReq) {
				mCurReq = req;
			}
		}

		public void run() {
			while (true) {
				boolean bQueueEmpty = false;
				// Checks the queue and sleeps under this thread's monitor, which downloadByName
				// takes to call notifyAll after adding an item, so an item added after the check
				// always wakes it. The loop then checks the queue again, so a wake-up with an
				// empty queue just waits again.
				synchronized (this) {
					synchronized (mDownloadQueue) {
						bQueueEmpty = mDownloadQueue.isEmpty();
					}
					if (bQueueEmpty) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
				}
				ObjectInfo info;
				synchronized (mDownloadQueue) {
					// Takes the head, so items run in the order they were added, except for
					// timeout retries, which are put back in front.
					info = mDownloadQueue.remove(0);
				}
				// Clears a pause or remove request left over from the previous item, so it cannot
				// stop this one. It is cleared before this item is made current, so a request made
				// for this item once it is current stands.
				request(DOWNLOAD_REQ.REQ_NULL);
				// The state and mCurInfo are set before the save and callback, so a pause or
				// remove arriving after this point is sent as a request instead of editing the
				// queue.
				info.setState(OfflineMapStatus.DOWNLOADING);
				mCurInfo = info;
				MapJni.saveInfo(info);
				mDownloadStatusChangedListener.onDownload(info);
				downloadFile(info);
				// Cleared whatever the outcome of downloadFile, so the next item can be treated as
				// active.
				mCurInfo = null;
			}
		}

		/**
		 * 拼接URL，并使用通信获取地址和IP端口
		 * 
		 * @param info
		 */
		private void downloadFile(ObjectInfo info) {
			// The file list comes from the province or the city lookup. For any other type it
			// stays null and the item is paused below.
			ArrayList<MapdataInfo> mapfileList = null;
			
			if(info instanceof ProvinceInfo){
				mapfileList = MapJni.getDownloadinfoByprovincename(info.getName());
			}
			if(info instanceof CityInfo){
				mapfileList = MapJni.getDownloadinfoByname(info.getName());
			}
			Log.i(TAG, "fileListSize:" + (mapfileList == null ? 0 : mapfileList.size()));
			
			// No files to fetch counts as a failure: the item is paused, not finished.
			if (null == mapfileList || mapfileList.size() == 0) {
				pauseObjectInfo(info);
				return;
			}
			
			// URLs are matched to files by index, so a reply with a different count pauses the
			// item.
			ArrayList<String> urList = parseUrl(mapfileList);
			// 解析失败,进行暂停下载
			if (null == urList || urList.size() != mapfileList.size()) {
				pauseObjectInfo(info);
				return;
			}
			// 下载文件
			int i = 0;
			boolean bReq = true;
			
			boolean bExceptionInDownload = false;
			for (MapdataInfo mapdataInfo : mapfileList) {
				Log.i(TAG, "request Remove5");
				// A pause or remove request is checked before each file; judgeReq has already
				// applied it when this returns.
				if (judgeReq(info)) {
					return;
				}
				if (!bReq) {
					return;
				}
				String realUrl = urList.get(i);
				bReq = download(info, mapdataInfo, realUrl);
				
				// download has already saved progress and set the state on failure, so the loop
				// only stops here.
				if (!bReq) {
					bExceptionInDownload = true;
					break;
				}
			
				// Before the last file is parsed, the item is reported as DOWNLOADED and then
				// UNZIPING, so the listener sees both steps.
				if (i == urList.size() - 1) {// 先更新ObjectInfo状态为解压中
					info.setState(OfflineMapStatus.DOWNLOADED);
					MapJni.saveInfo(info);
					mDownloadStatusChangedListener.onDownload(info);
					
					info.setState(OfflineMapStatus.UNZIPING);
					MapJni.saveInfo(info);
					mDownloadStatusChangedListener.onDownload(info);
				}
				// saveFile still refers to the file that download has just finished.
				MapJni.parserMapfile(saveFile.getAbsolutePath(), mapdataInfo.getLevel());
				Log.i(TAG, "infoAdCode:" + info.getAdCode() + " i:" +i + "/" + mapfileList.size() + "mapdataInfo:" + mapdataInfo.getSize());
				i++;
				
			}
			Log.i(TAG, "request Remove6" + mCurReq);
			// FINISHED is set only when every file succeeded and no request is pending. Calling
			// judgeReq here also applies a pause or remove that arrived during the last parse.
			if (!bExceptionInDownload && !judgeReq(info) && bReq) {// 对于正常下载的地图
				// Progress is set to the full size so the item reports exactly complete, even if
				// the counted bytes differ.
				info.setDownloadsize(info.getFilesize()); // SDK手动更正DownloadSize
				info.setState(OfflineMapStatus.FINISHED);
				MapJni.saveInfo(info);
				mDownloadStatusChangedListener.onDownload(info);
			}
		}

		/**
		 * The first file's code decides whether the whole-country request is built. The JSON body
		 * is appended after "&" to strURL and sent through HttpTool. The reply starts with a
		 * 4-byte version, then a count byte at index 4, then the URLs.
		 */
		private ArrayList<String> parseUrl(ArrayList<MapdataInfo> fileList) {
			MapdataInfo minfo = fileList.get(0);
			String strKey = KMapInitializer.STR_KEY;
			String strPackageName = KMapInitializer.STR_PACKAGE_NAME;
			String strSha1 = KMapInitializer.STR_SHA1;
			String str_body;
			if(minfo.getCode() == CommonDefine.ALLDATA_CODE){//全国
				//全国地图需另外拼接访问参数
				str_body = "{\"auth\":{\"key\":\"%s\",\"service\":\"1\",\"user\":{\"type\":\"android\",\"android\":{\"package_name\":\"%s\",\"signature_sha1\":\"%s\"}},\"flow\":0},\"data\":{\"ver\":\"%s\",\"type\":\"offline\",\"func\":\"getOfflineFileUrl\",\"reqinfo\":{\"functype\":1}}}";
				str_body = String.format(str_body, strKey, strPackageName, strSha1,version);
			}else{
				str_body = getRealUrlList(fileList);
			}
			String url = strURL + "&" + str_body;
			byte[] rev = HttpTool.GetMapData(url, false);
			ArrayList<String> urlList = new ArrayList<String>();
			if (null == rev || rev.length == 0) {			
				return null;
			}else {				
				int serverVersion = ByteHelper.byteArray2Int(rev, 0);
				// Each 16-bit half of the int has its two bytes swapped. For example, 0x01020304
				// gives minorVer 0x0403 = 1027 and majorVer 0x0201 = 513, so codeVer is
				// "513.1027".
				int minorVer = (serverVersion & 0xff) << 8 | (serverVersion & 0xff00) >> 8;
				int majorVer = (serverVersion & 0xff0000) >> 8 | (serverVersion & ~0xffffff) >> 24;
				
				String codeVer = String.valueOf(majorVer);
				codeVer += ".";
				codeVer += String.valueOf(minorVer);
				
				// A version that differs from UpdateThread.SERVICE_NUMBER is passed to
				// checkVersion, but URL parsing continues either way.
				if (!codeVer.equals(UpdateThread.SERVICE_NUMBER)) {
					UpdateThread.checkVersion(codeVer,UpdateThread.SERVICE_NUMBER);
				}
					
				int num = rev[4];
			    int pos = 5;
			    // For the whole-country file, every byte from index 4 to the end becomes one URL
			    // string.
			    if(minfo.getCode() == CommonDefine.ALLDATA_CODE){//全国
			    	String allUrl = new String(rev, 4, rev.length - 4);
			        urlList.add(allUrl);
			    }else {
			    	for (int j = 0; j < num; j++) {
					      // Each entry has a 2-byte length stored in reverse order, padded with
					      // two zero bytes, followed by that many bytes of text. pos advances past
					      // both.
					      byte[] bytelen = { 0, 0, rev[pos + 1], rev[pos] };
					      int len = WebServiceUtil.byteArrayToInt(bytelen);
					      pos += 2;
					      String tmp = new String(rev, pos, len);
					      pos += len;
					      urlList.add(tmp);
				    }
			    }
			    
			    Log.i(TAG, "urlListSize:" + urlList.size());
			    for (int i = 0; i < urlList.size(); i++) {
					Log.i(TAG, "urlList :" + urlList.get(i));
				}
			    return urlList;
			}
		}
		/**
		 * Builds the request body for a city's files. Level-2 codes go into citycode and level-3
		 * codes into the meshcode array; files of other levels are left out.
		 */
		private String getRealUrlList(ArrayList<MapdataInfo> list) {
			boolean haslevel2 = false;
			StringBuilder lv2codes = new StringBuilder("");
			StringBuilder lv3codes = new StringBuilder("");

			// 针对传入mapinfos中存在2级地图分幅code需做以下拼接
			for (MapdataInfo info : list) {
				Log.v(TAG, "info.getCode() = " + info.getCode());
				// Level-2 codes are appended with no separator, so one level-2 file gives citycode
				// equal to its code.
				if (info.getLevel() == CommonDefine.FILETYPE_LEVEL2) {
					lv2codes.append(info.getCode());
					haslevel2 = true;
				} else if (info.getLevel() == CommonDefine.FILETYPE_LEVEL3) {
					int code = info.getCode();
					// The first level-3 code goes in bare and later ones get a leading comma, so
					// codes 101 and 102 give meshcode [101,102].
					if (lv3codes.length() == 0 || lv3codes == null) {
						lv3codes.append(code);
					} else {
						lv3codes.append("," + code);
					}
				}
			}
			String str_body = "";
			String strKey = KMapInitializer.STR_KEY;
			String strPackageName = KMapInitializer.STR_PACKAGE_NAME;
			String strSha1 = KMapInitializer.STR_SHA1;
			// With a level-2 file the request uses functype 2 and its citycode. Otherwise it uses
			// functype 3 with citycode 0.
			if (haslevel2) {
				str_body = "{\"auth\":{\"key\":\"%s\",\"service\":\"1\",\"user\":{\"type\":\"android\",\"android\":{\"package_name\":\"%s\",\"signature_sha1\":\"%s\"}},\"flow\":0},\"data\":{\"ver\":\""
						+ version
						+ "\",\"type\":\"offline\",\"func\":\"getOfflineFileUrl\",\"reqinfo\":{\"functype\":2,\"citycode\":"
						+ lv2codes
						+ ",\"meshcode\":["
						+ lv3codes
						+ "]}}}";
				str_body = String.format(str_body, strKey, strPackageName, strSha1);
			}else {
				str_body = "{\"auth\":{\"key\":\"%s\",\"service\":\"1\",\"user\":{\"type\":\"android\",\"android\":{\"package_name\":\"%s\",\"signature_sha1\":\"%s\"}},\"flow\":0},\"data\":{\"ver\":\""
						+ version
						+ "\",\"type\":\"offline\",\"func\":\"getOfflineFileUrl\",\"reqinfo\":{\"functype\":3,\"citycode\":"+ 0 +",\"meshcode\":["
						+ lv3codes
						+ "]}}}";
				str_body = String.format(str_body, strKey, strPackageName, strSha1);
			}
			return str_body;
		}

		/**
		 * 按Range断点续传下载单个地图文件
		 * 
		 * @param objInfo
		 * @param info
		 * @param url
		 * @return 是否下载成功
		 */
		private boolean download(final ObjectInfo objInfo, MapdataInfo info, String url) {
			// Fetches one file, resuming from the MapdataInfo's saved offset and appending to the
			// local file. It returns false after a pause, a remove or an error, having already
			// saved progress and set the state.
			InputStream inStream = null;
			FileOutputStream out = null;
			
			HttpURLConnection conn = null;
			int dlSize = 0; // 总下载量
			int iReadSize = 0;
			try {
				Log.i("download", "offline url: " + url);
		        URL realUrl = new URL(url);
		        if (url.startsWith("https")) {
		            try {
		                HttpsPost.initHttpsURLConnection();
		            } catch (Exception e) {
		                Log.e("download", "offline " + e.toString());
		            }
		        }
				conn = (HttpURLConnection) realUrl.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(10 *1000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept-Language", "zh-CN");
				conn.setRequestProperty("Referer", realUrl.toString());
				conn.setRequestProperty("Charset", "UTF-8");
				Log.i("downLoadInfo", " download name:" + objInfo.getName() + " Range:" + info.getDownloadsize());
				// Asks for the rest of the file; with 1000 bytes saved the header is
				// "bytes=1000-".
				conn.setRequestProperty("Range", "bytes=" + info.getDownloadsize() + "-");
				
				// getContentLength opens the connection itself, so every header must be set before
				// it. With 1000 bytes saved and 4000 remaining, totalsize is 5000.
				int filesize = conn.getContentLength();
				dlSize = info.getDownloadsize();
				int totalsize = filesize + dlSize;
				info.setSize(totalsize);
				Log.v(TAG, " totalsize ==== " + totalsize);
				conn.connect();
								
				File filesaveDir = getDefaultSavePath();				
				// The local file name is the last path segment of the URL, and it is also stored
				// as the MapdataInfo path.
				int pos = url.lastIndexOf("/");
				String filename = url.substring(pos + 1,url.length());
				info.setPath(filename);
								
				saveFile = new File(filesaveDir,filename);
				try{
					// Append mode makes the resumed bytes follow those already on disk.
					out = new FileOutputStream(saveFile,true);
				}catch (Exception e) {
					e.printStackTrace();
					mDownloadStatusChangedListener.onError(new MapException("不可写入异常"));
				}
				inStream = conn.getInputStream();				
				byte[] buffer = new byte[READ_BUFFER];
				int offset = 0;
				if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
				// Starting at 0 means the first chunk triggers a save straight away, since the
				// current time is far past 2000 ms.
				long lastSaveDBTick = 0;
				while ((offset = inStream.read(buffer, 0, buffer.length)) != -1) {
					// Bytes written since the last save count before a pause is saved and reported.
					if (mCurReq != DOWNLOAD_REQ.REQ_NULL) {
						objInfo.setDownloadsize(objInfo.getDownloadsize() + iReadSize);
						iReadSize = 0;
					}
					if (judgeReq(objInfo)) {
						// Cleared here so callers see no active item as soon as the request has
						// been applied.
						mCurInfo = null;
						return false;
					}
					
					try{
						out.write(buffer, 0, offset);
						// dlSize is the byte offset within this file, while iReadSize counts bytes
						// not yet added to the item's progress, which spans all of its files.
						dlSize += offset;
						iReadSize += offset;
						Log.i(TAG, "objInfo: offset:" + offset + " dlSize:" + dlSize + " buffer.length:" + buffer.length);
						//每隔2秒更新一次信息
						if(System.currentTimeMillis() - lastSaveDBTick > 2000) {
							
							// Progress is saved to both records at most every 2 seconds. iReadSize
							// is then zeroed so those bytes are not counted twice.
							objInfo.setDownloadsize(objInfo.getDownloadsize() + iReadSize);
							objInfo.setState(OfflineMapStatus.DOWNLOADING);
							MapJni.saveInfo(objInfo);
							
							info.setDownloadsize(dlSize);
							MapJni.setMapdatainfo(info);
							
							mDownloadStatusChangedListener.onDownload(objInfo);
							lastSaveDBTick = System.currentTimeMillis();
							iReadSize = 0;
						}
					}catch (Exception e){
						// On a write failure, unsaved progress is kept, and this item and every
						// queued item are paused.
						e.printStackTrace();
						if(iReadSize > 0){
							objInfo.setDownloadsize(objInfo.getDownloadsize() + iReadSize);
							MapJni.saveInfo(objInfo);
							
							info.setDownloadsize(dlSize);
							MapJni.setMapdatainfo(info);
						}
						mDownloadStatusChangedListener.onDownload(objInfo);
						mDownloadStatusChangedListener.onError(new MapException("输入输出异常"));
						pauseObjectInfo(objInfo);
						getNetError();
						judgeReq(objInfo);
						return false;
					}					
				}
				// Adds the bytes read since the last periodic save once the stream ends.
				if(iReadSize > 0){
					objInfo.setDownloadsize(objInfo.getDownloadsize() + iReadSize);
					MapJni.saveInfo(objInfo);
					
					info.setDownloadsize(dlSize);
					MapJni.setMapdatainfo(info);
				}		
			} catch (IOException e) {
				e.printStackTrace();
				mDownloadStatusChangedListener.onError(new MapException("http连接失败"));
				if(iReadSize > 0){
					objInfo.setDownloadsize(objInfo.getDownloadsize() + iReadSize);
					MapJni.saveInfo(objInfo);
					
					info.setDownloadsize(dlSize);
					MapJni.setMapdatainfo(info);
				}
				
				// After a timeout the item goes back to the head of the queue without a state
				// change, so the thread retries it next. Other errors pause it and empty the
				// queue.
				if (e instanceof SocketTimeoutException) {
					synchronized (mDownloadQueue) {
						ArrayList<ObjectInfo> tempQueue = new ArrayList<ObjectInfo>(mDownloadQueue);
						mDownloadQueue.clear();
						mDownloadQueue.add(objInfo);
						mDownloadQueue.addAll(tempQueue);
					}
				} else {
					pauseObjectInfo(objInfo);
					getNetError();
				}
				// Applies any pending pause or remove, so it still takes effect after the error.
				judgeReq(objInfo);
				return false;
			}finally{
				try {
					if(out != null){
						out.flush();
						out.close();
					}
					
					// After a remove the files are deleted, so the offset is not saved back.
					if(mCurReq != DOWNLOAD_REQ.REQ_REMOVE){
						info.setDownloadsize(dlSize);
						MapJni.setMapdatainfo(info);
					}
					// The connection and stream are closed on a new thread, so the download thread
					// goes on without waiting for disconnect or close. That thread gets this
					// download's own, which the next download cannot replace before it runs.
					final HttpURLConnection closeConn = conn;
					final InputStream closeInStream = inStream;
					Runnable r = new Runnable() {
						@Override
						public void run() {
							HttpURLConnection mThreadConn = closeConn;
							InputStream mThreadInStream = closeInStream;
							if(mThreadConn != null){
								mThreadConn.disconnect();
								mThreadConn = null;
							}
							if(mThreadInStream != null){
								try {
									mThreadInStream.close();
									Log.v(TAG, "mThreadInStream.close");
									mThreadInStream = null;
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					};
					new Thread(r).start();
		               
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		/**
		 * Applies a pending request to the given item and returns true if one was set. It does not
		 * clear the request; run clears it when the next item starts.
		 */
		private boolean judgeReq(ObjectInfo info) {
			boolean bRet = false;

			synchronized (mCurReq) {
				if (mCurReq == DOWNLOAD_REQ.REQ_REMOVE) {
					Log.i(TAG, "request Remove3");
					// Only items not already reset are removed, so files are not deleted and
					// onRemove is not reported twice.
					if (info.getState() != OfflineMapStatus.NONE) {
						removeObjectInfo(info);
					}
					bRet = true;
				} else if (mCurReq == DOWNLOAD_REQ.REQ_PAUSE) {					
					pauseObjectInfo(info);
					bRet = true;
				}
			}
			return bRet;
		}
	}

	/**
	 * 获取下载目录
	 * 
	 * @return
	 */
	public static File getDefaultSavePath() {
		// Creates the directory from MapJni.getSavepath when it is missing.
		String savepath = MapJni.getSavepath();
		Log.v(TAG, " savepath = " + savepath);
		File savedir = new File(savepath);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		return savedir;
	}

	/**
	 * 只有下载中或者下载等待的状态调用pause，再将ObjectInfo的state设置为2
	 * 
	 * @param name
	 * 
	 */
	public void pause(String name) {
		ObjectInfo info = getInfoByName(name);

		Log.i(TAG, "pause:" + info.getName());
		// Complete, paused and removed items are left as they are.
		if (info.getState() == OfflineMapStatus.FINISHED || info.getState() == OfflineMapStatus.PAUSE || info.getState() == OfflineMapStatus.NONE)
			return;
		if (info instanceof CityInfo || info.getAdCode() == CommonDefine.ALLDATA_CODE) {
			pauseCityDownload(info);
		} else if (info instanceof ProvinceInfo) {
			ProvinceInfo pInfo = (ProvinceInfo) info;
			ArrayList<CityInfo> citys = pInfo.getCitylist();
			CityInfo downloadingInfo = null;
			synchronized (mDownloadQueue) {
				for (int i = 0; i < citys.size(); i++) {
					CityInfo cityInfo = citys.get(i);
					// The active city is paused through a request to the download thread. Waiting
					// cities are taken out of the queue before being marked paused, so the thread
					// never starts them. Complete (6) and removed (0) cities are left as they are.
					if (isInfoDownloading(cityInfo)) {
						downloadingInfo = cityInfo;
					} else if (cityInfo.getState() != OfflineMapStatus.FINISHED && cityInfo.getState() != OfflineMapStatus.NONE) {
						if (cityInfo.getState() == OfflineMapStatus.WAITING) {
							removeInQueue(cityInfo);
						}
						pauseObjectInfo(cityInfo);
					}
				}
			}
			// The active city's pause is requested after the queue lock is released; the province
			// record itself is then marked paused.
			if (downloadingInfo != null)
				mDownloadThread.request(DOWNLOAD_REQ.REQ_PAUSE);
			pauseObjectInfo(info);
		}
	}

	/**
	 * The active item keeps its DOWNLOADING state until the thread applies the request. A waiting
	 * item is taken out of the queue first, so the thread never starts it.
	 */
	private void pauseCityDownload(ObjectInfo info) {
		if (isInfoDownloading(info)) {
			mDownloadThread.request(DOWNLOAD_REQ.REQ_PAUSE);
		} else {
			if (info.getState() == OfflineMapStatus.WAITING) {
				synchronized (mDownloadQueue) {
					removeInQueue(info);
				}
			}
			pauseObjectInfo(info);
		}
	}

	/**
	 * Does nothing if the item is already paused, so there are no duplicate saves or callbacks.
	 */
	private void pauseObjectInfo(ObjectInfo info) {
		if (info.getState() != OfflineMapStatus.PAUSE) {
			info.setState(OfflineMapStatus.PAUSE);
			MapJni.saveInfo(info);
			mDownloadStatusChangedListener.onDownload(info);
		}
	}

	/**
	 * After a network failure, every waiting item is paused as well.
	 */
	private void getNetError() {
		pauseMQueue();
	}

	private void pauseMQueue() {
		synchronized (mDownloadQueue) {
			// remove(i) followed by i-- keeps i at 0, so the loop empties the list from the head:
			// three items are removed at index 0 three times.
			for (int i = 0; i < mDownloadQueue.size(); i++) {
				ObjectInfo objInfo = mDownloadQueue.remove(i);
				i--;
				objInfo.setState(OfflineMapStatus.PAUSE);
				mDownloadStatusChangedListener.onDownload(objInfo);
				MapJni.saveInfo(objInfo);
			}
		}
	}

	/**
	 * 删除城市或省对应的离线数据
	 * 
	 * @param name
	 */
	public void remove(String name) {
		ObjectInfo info = getInfoByName(name);
		// The whole-country item goes the same way as a city, since it is a single download.
		if (info instanceof CityInfo || info.getAdCode() == CommonDefine.ALLDATA_CODE) {
			removeCityDownload(info);
		} else if (info instanceof ProvinceInfo) {
			ProvinceInfo pInfo = (ProvinceInfo) info;
			ArrayList<CityInfo> citys = pInfo.getCitylist();
			CityInfo downloadingInfo = null;

			synchronized (mDownloadQueue) {
				for (int i = 0; i < citys.size(); i++) {
					CityInfo cityInfo = citys.get(i);
					// Waiting cities are dequeued and reset, the active city gets a remove
					// request, and any others are reset unless they are already NONE.
					if (cityInfo.getState() == OfflineMapStatus.WAITING) {
						removeInQueue(cityInfo);
						removeObjectInfo(cityInfo);
					} else if (isInfoDownloading(cityInfo)) {
						downloadingInfo = cityInfo;
					} else {
						if (cityInfo.getState() != OfflineMapStatus.NONE) {
							removeObjectInfo(cityInfo);
						}
					}
				}
				if (downloadingInfo != null) {
					Log.i(TAG, "request Remove1");
					mDownloadThread.request(DOWNLOAD_REQ.REQ_REMOVE);
				}
			}
			// For a province record, removeObjectInfo deletes no files; it only resets the state
			// and progress.
			removeObjectInfo(info);
		}
	}

	private void removeCityDownload(ObjectInfo info) {
		// Decided by the saved state rather than by isInfoDownloading. The thread deletes the
		// files when it next checks requests.
		if (info.getState()== OfflineMapStatus.DOWNLOADING) {
			mDownloadThread.request(DOWNLOAD_REQ.REQ_REMOVE);
		} else if (info.getState() == OfflineMapStatus.WAITING) {
			synchronized (mDownloadQueue) {
				removeInQueue(info);
			}
			removeObjectInfo(info);
		} else if (info.getState() != OfflineMapStatus.NONE) {
			removeObjectInfo(info);
		}
	}

	private void removeObjectInfo(ObjectInfo info) {
		if (info.getState() != OfflineMapStatus.NONE) {
			// Files are deleted only for a city or the whole-country item; then the state becomes
			// NONE with zero progress, and onRemove fires.
			if(info instanceof CityInfo || info.getAdCode() == CommonDefine.ALLDATA_CODE){
				removeFile(info.getName());
			}
			info.setState(OfflineMapStatus.NONE);
			info.setDownloadsize(0);
			MapJni.saveInfo(info);
			mDownloadStatusChangedListener.onRemove(info);
			
		}
	}

	/**
	 * 根据城市名进行删除地图文件
	 * 
	 * @param name
	 * @return 是否删除成功
	 */
	public boolean removeFile(String name) {
		long startTime = System.currentTimeMillis();
		ArrayList<MapdataInfo> filelist = MapJni.getRemoveinfo(name);
		long endTime = System.currentTimeMillis();
		Log.i(TAG, "name :" + name + " delTime:" + (endTime - startTime));
		String savepath = MapJni.getSavepath();
		boolean bRet = true;
		// Each path is savepath + "/" + the file's path + FILE_KWI. A missing file does not count
		// as a failure, while the first failed delete stops the loop and returns false.
		for (int i = 0; i < filelist.size(); i++) {
			String filePath = savepath + "/" + filelist.get(i).getPath() + CommonDefine.FILE_KWI;
			File file = new File(filePath);
			if (file != null && file.exists() && file.isFile()) {
				if (!file.delete()) {
					bRet = false;
					break;
				}
			}
		}
		return bRet;
	}

	/**
	 * 下载列表保存更新信息的回调接口
	 * 
	 */
	public interface OnDownloadStatusChangedListener {

		/**
		 * 回调接口：下载状态更新
		 * 
		 * @param info
		 */
		public void onDownload(ObjectInfo info);

		/**
		 * 回调接口：删除状态更新
		 * 
		 * @param info
		 */
		public void onRemove(ObjectInfo info);

		/**
		 * 回调接口：下载地图出错
		 * 
		 * @param e
		 */
		public void onError(MapException e);

		/**
		 * 回调接口：更新检查完成
		 * 
		 * @param info
		 */
		public void onUpdate(ObjectInfo info);

		/**
		 * 版本升级回调
		 */
		public void onVersionUpdate();

	}

	private static OnDownloadStatusChangedListener mDownloadStatusChangedListener;
	private static Context mContext;

	/**
	 * 升级版本状态
	 * 
	 */
	public enum VERSION_STATE {
		OK_DOWNLOAD, // 离线地图版本正常，直接进行下载操作
		OK_UPDATE, // 离线地图版本旧，进行离线地图的更新
		UPDATE_APP, // SDK版本旧，需重新下载SDK升级，并重新下载ol数据
	};

	public static VERSION_STATE versionState = VERSION_STATE.OK_DOWNLOAD;

	/**
	 * Forwards to the listener; it is called from CheckUpdateThread once a new city list has been
	 * fetched.
	 */
	public void onVersionUpdate() {
		mDownloadStatusChangedListener.onVersionUpdate();
	}

	private static final int mCheckUpdate = 1;
	/**
	 * A Handler built without a looper uses the looper of the thread that constructs the instance,
	 * so onUpdate runs there. A city or the whole-country item gets one onUpdate, and a province
	 * gets one per city.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			String name = msg.getData().getString("name");
			if (msg.what == mCheckUpdate) {
				ObjectInfo info = getInfoByName(name);
				if (info instanceof CityInfo || info.getAdCode() == CommonDefine.ALLDATA_CODE) {
					// 更新完成进行回调
					mDownloadStatusChangedListener.onUpdate(info);
				} else if (info instanceof ProvinceInfo) {
					ArrayList<CityInfo> citys = ((ProvinceInfo) info).getCitylist();
					for (int i = 0; i < citys.size(); i++) {
						ObjectInfo objInfo = citys.get(i);
						mDownloadStatusChangedListener.onUpdate(objInfo);
					}
				}
			}
			return false;
		}
	});

	/**
	 * Compares the local city-list version with the server's; when they differ, it fetches the new
	 * list and reports onVersionUpdate on success. It posts the message whether or not the request
	 * worked, so onUpdate always follows.
	 */
	class CheckUpdateThread extends Thread {
		public String name = "";
		public void run() {
			int version = MapJni.getCitylistVersion();
			String localVersion = ByteHelper.getVersionByInt(version);
			
			String serverVersion = "";
			String str_body = WebServiceUtil.findServiceUrl(WebServiceUtil.SERVICE_URL_TYPE.getOfflineDataVersion, 0, 0);
			byte[] respond = HttpTool.GetMapData(str_body,false);
			
			if (null != respond && respond.length != 0) {//云端版本与本地不同时，获取云端的citylist数据
				// A reply that is not a number counts as the local version, so the thread still
				// posts onUpdate.
				int iServerVersion = WebServiceUtil.versionFromReply(respond, version);
				serverVersion = ByteHelper.getVersionByInt(iServerVersion);
				if (!localVersion.equals(serverVersion)) {
					str_body = WebServiceUtil.findServiceUrl(WebServiceUtil.SERVICE_URL_TYPE.getCityList, 0, 0);
					String strURL = MapJni.getOfflineURL(new byte[10]);
					UpdateThread t = new UpdateThread(null, null);
					t.updateCityList(strURL,str_body, UpdateThread.CITYLISTDAT);
					if (t.getErrorInfo() == UpdateThread.OK) {
						onVersionUpdate();
					}
				}
			}

			// Also reached when the reply is empty, so the caller is still told the check has
			// ended.
			Message msg = Message.obtain();
			msg.what = mCheckUpdate;
			msg.getData().putString("name", name);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Each call starts a separate thread, so checks can overlap.
	 */
	public void update(String name) {
		CheckUpdateThread checkThread = new CheckUpdateThread();
		checkThread.name = name;
		checkThread.start();

	}
	
	/**
	 * With no active item, the item is queued again by name, and downloadByName skips it if it is
	 * already queued or complete. If another item is active, this one is marked paused; if it is
	 * the same item, nothing changes.
	 */
	public void processDownloadingInfo(ObjectInfo downloadingInfo) {
		if (downloadingInfo == null)
			return;
		if (mDownloadThread.mCurInfo == null) {
			downloadByName(downloadingInfo.getName()	);
		} else {
			if (mDownloadThread.mCurInfo.getAdCode() != downloadingInfo.getAdCode()) {
				pauseObjectInfo(downloadingInfo);
			}
		}

	}

	/**
	 * 停止下载 供主线程调用onDestroy
	 */
	public void onDestroy() {
		// The queue is emptied before the pause request, so the thread has no next item to start,
		// which would clear the request.
		pauseMQueue();
		pauseLoadingCity();
	}

	/**
	 * 停止下载 供主线程调用onDestroy，没下载完的城市信息
	 */
	private void pauseLoadingCity() {
		// Only sets the flag. If the thread is idle, the flag is cleared when the next item
		// starts.
		mDownloadThread.request(DOWNLOAD_REQ.REQ_PAUSE);
	}
	
}
