/*
 * Copies bundled assets from the app's "obnofen/" asset folder into a private files directory,
 * once for each value of the marker bytes, and answers a few storage and SDK queries. initialize
 * must run first. It sets the directory paths and compares ver.dat with VERSION. Only on a
 * mismatch does it create the folder tree, list each asset folder into the ASSET_* path arrays,
 * copy every listed file, and finally write ver.dat. getPath2 and getExtSDCardPath parse the
 * output of the "mount" command, and getSDKVersion reads a text asset once and caches it in a
 * static field.
 */
package com.obnofen.internal.driver.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataOperator {
	/**
	 * Bytes written to ver.dat after a full copy; initialize skips copying when ver.dat holds
	 * exactly these bytes, so changing them makes every install recopy its assets.
	 */
	static final byte[] VERSION = {2,0,1,7,0,3,2,3,0};
	/**
	 * Set by initialize to the files directory plus "obnofen/", ending in a slash so relative
	 * asset paths can be appended directly; empty until then.
	 */
	static String s_file_dir = "";
	static String s_cache_dir = "";
	/**
	 * Relative asset paths, filled only when initialize runs a copy; they stay empty whenever
	 * ver.dat already matches.
	 */
	static String[] ASSET_CONFIG = {};
	static String[] ASSET_FONT = {};
	static String[] ASSET_HMI = {};
	static String[] ASSET_MD = {};
	
	/**
	 * Returns a new array of the given length with rets at the start and nulls after it; length
	 * must be at least rets.length or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private static String[] copyOf(String[] rets,int length)
	{
		String[] values = new String[length];
        for(int i = 0;i < rets.length;i++)
        {
            values[i] = rets[i];
        }
        return values;
	}
	/**
	 * Concatenates in argument order by growing the result once per input: with inputs of 2 and 3
	 * entries it grows from 0 to 2 to 5, and the second array lands at indexes 2 to 4. No
	 * arguments gives an empty array.
	 */
	private static String[] mergeData(String[]... datas)
	{
		String[] rets = {};
		for (int i = 0; i < datas.length; i++) 
		{
			int length1 = rets.length;
			int length2 = datas[i].length;
			rets = copyOf(rets,length1+length2);
			//通过拷贝数组实现数组的拼接
			System.arraycopy(datas[i], 0, rets, length1, length2);
		}
		return rets;
	}
	/**
	 * Prefixes every entry in place and returns the same array, so the caller's array changes too;
	 * "a.ttf" with "font/" becomes "font/a.ttf".
	 */
	private static String[] addPath(String[] datas,String path)
	{
		for(int i = 0;i < datas.length;i++)
		{
			datas[i] = path+datas[i];
		}
		return datas;
	}
	/**
	 * Skips mount lines containing "secure" or "asec", and takes the second space-separated column
	 * of a line with "fat" or "fuse" plus "/mnt/" when it differs from the default external path.
	 * A later match overwrites an earlier one, so the last wins; returns null when nothing matches
	 * or the command fails.
	 */
	public static String getPath2() {
		String sdcard_path = null;
		String sd_default = 
		Environment.getExternalStorageDirectory().getAbsolutePath();
		// The trailing slash is dropped because the comparison below only trims whitespace, so
		// "/x/" would never equal a mount column "/x".
		if (sd_default.endsWith("/")) {
			sd_default = sd_default.substring(0, sd_default.length() - 1);
		}
		// 得到路径
		Process proc = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			proc = runtime.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			String line;
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				if (line.contains("secure"))
					continue;
				if (line.contains("asec"))
					continue;

				if (line.contains("fat") && line.contains("/mnt/")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						if (!sd_default.trim().equals(columns[1].trim())) {
							sdcard_path = columns[1];
						}
					}
				} else if (line.contains("fuse") && line.contains("/mnt/")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1) {
						if (!sd_default.trim().equals(columns[1].trim())) {
							sdcard_path = columns[1];
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Also closes the process's streams, and so the reader's.
			if (proc != null)
				proc.destroy();
		}
		return sdcard_path;
	}

	/**
	 * Collects the second column of each mount line containing "extSdCard" whose path is an
	 * existing directory; any exception is swallowed and the paths gathered so far, possibly none,
	 * are returned.
	 */
	public static List<String> getExtSDCardPath()
	{
	    List<String> lResult = new ArrayList<String>();
	    Process proc = null;
	    try {
	        Runtime rt = Runtime.getRuntime();
	        proc = rt.exec("mount");
	        InputStream is = proc.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        String line;
	        BufferedReader br = new BufferedReader(isr);
	        while ((line = br.readLine()) != null) {
	            if (line.contains("extSdCard")) {
	                String[] arr = line.split(" ");
	                String path = arr[1];
	                File file = new File(path);
	                if (file.isDirectory()) {
	                	lResult.add(path);
	                }
	            }
	        }
	        isr.close();
	    } catch (Exception e) {
	    } finally {
	        if (proc != null)
	            proc.destroy();
	    }
	    return lResult;
	}
	public static void initialize(Context context)
	{
		s_file_dir = context.getFilesDir().getAbsolutePath() + "/obnofen/";
		s_cache_dir = context.getCacheDir().getAbsolutePath() + "/obnofen/";
		boolean b_need_init = true;
		try {
			
			// Only a thrown exception here ends initialize early; a false result from mkdirs does
			// not.
			File file = new File(s_file_dir);
			if(!file.exists())
				file.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		try
		{
			File file = new File(s_file_dir+"ver.dat");
			if(file.exists())
			{
				FileInputStream is_file = new FileInputStream(file);
				// The whole file is read into a buffer sized by available(); Arrays.equals needs
				// equal length and bytes, so a shorter or longer file counts as a mismatch.
				byte[] b_data = new byte[is_file.available()];
				is_file.read(b_data);
				is_file.close();
				if(Arrays.equals(b_data, VERSION))
					b_need_init = false;
			}
			if(b_need_init)
			{
				// ver.dat is written again only after the copy below, so a copy that fails or is
				// cut short runs again on the next initialize.
				if(file.exists())file.delete();
				// Target folders are made up front so the copy loops can create files without
				// making parent folders.
				file = new File(s_file_dir + "config/sql");
				if(!file.exists())
					file.mkdirs();
				file = new File(s_file_dir + "font");
				if(!file.exists())
					file.mkdirs();
				file = new File(s_file_dir + "hmi");
				if(!file.exists())
					file.mkdirs();
				file = new File(s_file_dir + "md/res");
				if(!file.exists())
					file.mkdirs();
				file = new File(s_file_dir + "md/theme0");
				if(!file.exists())
					file.mkdirs();
				file = new File(s_file_dir + "md/theme1");
				if(!file.exists())
					file.mkdirs();
				file = new File(s_file_dir + "md/theme2");
				if(!file.exists())
					file.mkdirs();
				file = new File(s_file_dir + "md/theme3");
				if(!file.exists())
					file.mkdirs();
				file = new File(s_file_dir + "md/landmark");
				if(!file.exists())
					file.mkdirs();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Also falls through to the copy when reading ver.dat threw, since b_need_init is still
		// true then.
		if(!b_need_init)return;
		AssetManager assetManager = context.getAssets();
		try
		{
			// list returns only the direct entries of one folder, so each subfolder is listed
			// separately. Entries of "obnofen/config" include the name "sql", which becomes
			// "config/sql"; the copy loop skips it because that path already exists on disk as a
			// directory.
			String[] configs = addPath(assetManager.list("obnofen/config"), "config/");
			String[] config_sqls = addPath(assetManager.list("obnofen/config/sql"), "config/sql/");
			ASSET_CONFIG = mergeData(configs,config_sqls);
			ASSET_FONT = addPath(assetManager.list("obnofen/font"), "font/");
			ASSET_HMI = addPath(assetManager.list("obnofen/hmi"), "hmi/");	
			
			String[] md = addPath(assetManager.list("obnofen/md"), "md/");
			String[] md_landmark = addPath(assetManager.list("obnofen/md/landmark"), "md/landmark/");
			String[] md_res = addPath(assetManager.list("obnofen/md/res"), "md/res/");
			String[] md_theme0 = addPath(assetManager.list("obnofen/md/theme0"), "md/theme0/");
			String[] md_theme1 = addPath(assetManager.list("obnofen/md/theme1"), "md/theme1/");
			String[] md_theme2 = addPath(assetManager.list("obnofen/md/theme2"), "md/theme2/");
			String[] md_theme3 = addPath(assetManager.list("obnofen/md/theme3"), "md/theme3/");
			ASSET_MD = mergeData(md,md_landmark,md_res,md_theme0,md_theme1,md_theme2,md_theme3);
			
			// Each relative path maps to "obnofen/" + path in assets and s_file_dir + path on disk;
			// an existing regular file is deleted and rewritten.
			for(int i = 0;i < ASSET_CONFIG.length;i++)
			{
				File file = new File(s_file_dir + ASSET_CONFIG[i]);
				if(file.exists())
				{
					if(file.isDirectory())
					{
						continue;
					}
					file.delete();
				}
				InputStream is = assetManager.open("obnofen/"+ASSET_CONFIG[i]);
				
				// Each asset is read into memory in full and then written with a single call.
				byte[] b_data = new byte[is.available()];
				is.read(b_data);
				is.close();
				file.createNewFile();
				FileOutputStream os_file = new FileOutputStream(file);
				os_file.write(b_data);
				os_file.close();
			}
			for(int i = 0;i < ASSET_FONT.length;i++)
			{
				File file = new File(s_file_dir + ASSET_FONT[i]);
				if(file.exists())
				{
					if(file.isDirectory())
					{
						continue;
					}
					file.delete();
				}
				InputStream is = assetManager.open("obnofen/"+ASSET_FONT[i]);
				byte[] b_data = new byte[is.available()];
				is.read(b_data);
				is.close();
				file.createNewFile();
				FileOutputStream os_file = new FileOutputStream(file);
				os_file.write(b_data);
				os_file.close();
			}
			
			for(int i = 0;i < ASSET_HMI.length;i++)
			{
				File file = new File(s_file_dir + ASSET_HMI[i]);
				if(file.exists())
				{
					if(file.isDirectory())
					{
						continue;
					}
					file.delete();
				}
				InputStream is = assetManager.open("obnofen/"+ASSET_HMI[i]);
				byte[] b_data = new byte[is.available()];
				is.read(b_data);
				is.close();
				file.createNewFile();
				FileOutputStream os_file = new FileOutputStream(file);
				os_file.write(b_data);
				os_file.close();
			}
			
			for(int i = 0;i < ASSET_MD.length;i++)
			{
				File file = new File(s_file_dir + ASSET_MD[i]);
				if(file.exists())
				{
					if(file.isDirectory())
					{
						continue;
					}
					file.delete();
				}
				InputStream is = assetManager.open("obnofen/"+ASSET_MD[i]);
				byte[] b_data = new byte[is.available()];
				is.read(b_data);
				is.close();
				file.createNewFile();
				FileOutputStream os_file = new FileOutputStream(file);
				Log.i("dataOperator",file.getName());
				os_file.write(b_data);
				os_file.close();
			}
			// Reached only after all four loops finish without throwing.
			File file = new File(s_file_dir+"ver.dat");
			file.createNewFile();
			FileOutputStream os_file = new FileOutputStream(file);
			os_file.write(VERSION);
			os_file.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the path ending in "/obnofen/", or an empty string before initialize runs.
	 */
	public static String getFileDir()
	{
		return s_file_dir;
	}

	private static String m_s_SDKVersion = null;
	/**
	 * On the first call with a non-null context, reads "obnofen/config/SdkVersion.txt" as UTF-8
	 * and caches it. A null context returns the cached value or null. A failed read leaves the
	 * field null, so the next call tries again.
	 */
	public static String getSDKVersion(Context context)
	{
		if(m_s_SDKVersion == null && context != null)
		{
			AssetManager assetManager = context.getAssets();
			InputStream is = null;
			try
			{
				is = assetManager.open("obnofen/config/SdkVersion.txt");
				if(is != null)
				{
					byte[] b_data = new byte[is.available()];
					is.read(b_data);
					is.close();
					m_s_SDKVersion = new String(b_data,"UTF8");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return m_s_SDKVersion;
	}
}
