/*
 * Finds a writable folder for the map cache and offers helpers that write bytes or gunzipped data
 * to files. getAppDataPath first looks for the configured sub-path on the default external
 * storage. Failing that, it looks on fat or fuse mount points listed by the "mount" command. If
 * the chosen folder cannot be created, it falls back to the app's own external files folder. The
 * three static synchronized file helpers share the Tools class lock, so they never run at the same
 * time.
 */
package com.obnofen.internal.driver.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.obnofen.internal.mapcore.Lg;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class Tools {
	private String TAG = "tools";
	// 获取设备挂载点
	public ArrayList<String> getMountPoints() {
		// Runs the "mount" command and collects the second space-separated column of each matching
		// line, in output order. For example, the line "/dev/fuse /storage/emulated fuse rw"
		// yields "/storage/emulated". On an IOException it returns whatever it gathered before the
		// error.
		ArrayList<String> arrMounts = new ArrayList<String>();
		Process proc = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			proc = runtime.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			String mount = new String();
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				// Lines containing "secure" or "asec" are dropped before the type checks, even if
				// they also contain "fat" or "fuse".
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;
				// "fat" is tested first, so a line holding both words is added once. In the log
				// string, fat entries are marked with a leading "*".
				if (line.contains("fat")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						mount = mount.concat("*" + columns[1] + "\n");
						arrMounts.add(columns[1]);
					}
				} else if (line.contains("fuse")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						mount = mount.concat(columns[1] + "\n");
						arrMounts.add(columns[1]);
					}

				}
			}
			Log.d(TAG, "mount = " + mount);
			return arrMounts;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Also closes the process's streams, and so the reader's.
			if (proc != null)
				proc.destroy();
		}
		return arrMounts;
	}

	/**
	 * Any exception while building or checking the File gives false, for example a null name.
	 */
	public boolean fileIsExists(String strFileName) {
		try {
			File f = new File(strFileName);
			if (f.exists()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Joins the two strings with no separator, so path must begin with "/". getMapConfigPath
	 * guarantees that.
	 */
	public boolean checkDirAvaliable(String strDir, String path) {
		String strFile = strDir;
		strFile += path;
		return fileIsExists(strFile);
	}

	/**
	 * Needed by getAppDataPath and getMapConfigPath for the external files folder and the package
	 * meta-data.
	 */
	private Context context;

	public Tools(Context context) {
		this.context = context;
	}
	
	/**
	 * Result order: default storage if the sub-path already exists there. Otherwise the first
	 * mount point where it exists. Otherwise default storage anyway, since strDataPath starts as
	 * it. If that folder cannot be created, the app external files folder plus the sub-path is
	 * used. If that also fails, the result is null.
	 */
	public String getAppDataPath() {
		String strDataPath = "";
		String strDefaultSDCard = Environment.getExternalStorageDirectory()
				.getPath();
		final String strAlternativePath = this.context.getExternalFilesDir("")
				.getAbsolutePath();
		final String strMapConfigPath = getMapConfigPath();
		strDataPath = strDefaultSDCard;
		Lg.e(TAG, "getExternalStorageDirectory = " + strDefaultSDCard);
		// 判断default SDCard 中的数据，如果没有，那么判断其他分区中是否存在数据目录
		// 如果存在数据目录，那么使用该内存中的数据；
		if (!checkDirAvaliable(strDefaultSDCard, strMapConfigPath)) {
			ArrayList<String> arrMountList = getMountPoints();

			// The first mount point holding the sub-path wins. If none matches, strDataPath keeps
			// the default storage root.
			for (int i = 0; i < arrMountList.size(); i++) {
				if (checkDirAvaliable(arrMountList.get(i), strMapConfigPath)) {
					strDataPath = arrMountList.get(i);
					break;
				}
			}

		} else {
			// default existed, use it.
			strDataPath = strDefaultSDCard;
		}

		// The result ends with "/", e.g. "/storage/emulated/0" + "/obnofen/mapcache/".
		strDataPath += strMapConfigPath;

		// 需要判断文件夹是否存在，如果不存则，创建该文件夹
		File file = new File(strDataPath);
		// mkdirs is only tried when the folder is missing. Its false return means creation failed
		// and triggers the fallback.
		if(!file.exists() && !file.mkdirs()){
			// For example, ".../Android/data/<package>/files" + "/obnofen/mapcache/".
			strDataPath = strAlternativePath + strMapConfigPath;
			file = new File(strDataPath);
			if(!file.exists() && !file.mkdirs()){
				strDataPath = null;
			}
		}
		file = null;
		return strDataPath;
	}


	/**
	 * Reads "com.obnofen.api.mapcachepath" from the application meta-data and normalizes it to one
	 * leading and one trailing slash, e.g. "maps/cache/" becomes "/maps/cache/". Missing or empty
	 * meta-data, or a failed lookup, gives "/obnofen/mapcache/".
	 */
	private String getMapConfigPath(){
		try {
			// GET_META_DATA is needed for info.metaData to be filled in.
			ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
			String strPath = null;
			if (info != null && info.metaData != null) {
				strPath = info.metaData.getString("com.obnofen.api.mapcachepath");
			}
			if(strPath == null || strPath.isEmpty()){
				return "/obnofen/mapcache/";
			}

			// lastc is taken from the string before the leading slash is cut. For "/a/", the
			// result is "a/", then "a", then "/a/". Only one character is removed at each end.
			String firstc = strPath.substring(0,1);
			String lastc = strPath.substring(strPath.length()-1,strPath.length());
			if(firstc.equals("/")){
				strPath = strPath.substring(1,strPath.length());
			}
			if(lastc.equals("/")){
				strPath = strPath.substring(0,strPath.length()-1);
			}

			return "/" + strPath + "/";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "/obnofen/mapcache/";
	}
	
	
	
	/**
	 * 判断是否存在sd卡
	 */
	public static boolean ExistSDCard() {
		// MEDIA_MOUNTED means the storage is mounted with read and write access.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}
	
	/** 
     * 应用SDcard目录 
     */  
	public static String getExternalStorageDirectory(String path) {
		// Appends path to the external storage root and creates the folders, ignoring the mkdirs
		// result. It returns null when storage is not mounted. Passing "" gives the bare root,
		// which the static file helpers below use.
		if (ExistSDCard()) {
			String s_path = Environment.getExternalStorageDirectory().getPath();
			s_path += path;
			File file = new File(s_path);
			if (!file.exists()) {
				file.mkdirs();
			}
			return s_path;
		}
		return null;
	}
    
    /** 
     * 手机内存目录 
     */  
	public static String getInternalStorageDirectory(Context context,
			String path) {
		// Same as above but under the application's internal files folder; returns null when
		// context is null.
		if (context != null) {
			String s_path = context.getApplicationContext().getFilesDir()
					.getPath();
			s_path += path;
			File file = new File(s_path);

			if (!file.exists()) {
				file.mkdirs();
			}
			return s_path;
		}
		return null;
	}

	/**
	 * 解压后写 文件到 SD
	 * @throws IOException
	 */
	public synchronized static void ungzipFile(byte[] content, String name)
			throws IOException {
		// Decompresses the gzip content into a file named name at the external storage root.
		// FileOutputStream truncates any existing file.
		ByteArrayInputStream is_byte = new ByteArrayInputStream(content);
		GZIPInputStream is_gzip = new GZIPInputStream(is_byte);
		File file = new File(new File(getExternalStorageDirectory("")), name);
		if (!file.exists()) {
			file.createNewFile();
		}
		byte[] buffer = new byte[1024];
		int n = 0;
		FileOutputStream os_file = new FileOutputStream(file);

		try {
			// read returns -1 at the end of the stream, so each chunk of up to 1024 bytes is
			// written until then.
			while ((n = is_gzip.read(buffer)) >= 0) {
				os_file.write(buffer, 0, n);
			}
			is_byte.close();
			is_gzip.close();
			os_file.flush();
		} finally {
			os_file.close();
		}
	}

	/**
	 * ungzip 返回 byte[]
	 * @throws IOException
	 */
	public synchronized static byte[] ungzip(byte[] content) throws IOException {
		// Returns the whole decompressed content as one in-memory array.
		byte[] b_content = null;
		ByteArrayInputStream is_byte = new ByteArrayInputStream(content);
		GZIPInputStream is_gzip = new GZIPInputStream(is_byte);
		byte[] buffer = new byte[1024];
		int n = 0;
		ByteArrayOutputStream os_byte = new ByteArrayOutputStream();
		while ((n = is_gzip.read(buffer)) >= 0) {
			os_byte.write(buffer, 0, n);
			os_byte.flush();
		}
		b_content = os_byte.toByteArray();
		is_byte.close();
		is_gzip.close();
		os_byte.flush();
		os_byte.close();
		return b_content;
	}

	/**
	 * 写 文件到 SD
	 * @throws IOException
	 */
	public synchronized static void writeFile(byte[] content, String name)
			throws IOException {
		// Copies content unchanged into a file named name at the external storage root, replacing
		// any previous contents.
		ByteArrayInputStream is_byte = new ByteArrayInputStream(content);
		File file = new File(new File(getExternalStorageDirectory("")), name);
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream os_file = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int n = 0;
		try {
			while ((n = is_byte.read(buffer)) >= 0) {
				os_file.write(buffer, 0, n);
			}
			is_byte.close();
			os_file.flush();
		} finally {
			os_file.close();
		}
	}
}
