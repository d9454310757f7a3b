/*
 * Sends POST requests over HTTPS. Each post first installs process-wide TLS defaults on
 * HttpsURLConnection, using a TLS context built on KTrustManager and a KHostnameVerifier. It then
 * opens the connection, writes the body with the same device headers as HttpTool.getHttpData, and
 * reads the response through HttpTool.readFromInputStream.
 */
package com.obnofen.internal.driver.base;

import android.util.Log;

import com.obnofen.internal.mapcore.MapCore;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

//使https全局可访问
public class HttpsPost {
	
	public static SSLContext getSSLContext() throws Exception {
	    final SSLContext ctx = SSLContext.getInstance("TLS");
	    // Null key managers mean no client certificate is offered, while server certificates are
	    // judged by KTrustManager.
	    ctx.init(null, new TrustManager[]{ new KTrustManager() }, new SecureRandom());
	    return ctx;
	}
	
	/**
	 * 设置httpsURLconnection的SSLsocketFacory以及HostnameVerifier
	 * @throws Exception
	 */
	public static void initHttpsURLConnection() throws Exception {
		SSLContext sslContext = null;
		HostnameVerifier hnv = new KHostnameVerifier();
	    try {
	        sslContext = getSSLContext();
	    } catch (GeneralSecurityException e) {
	        e.printStackTrace();
	    }

	    // The socket factory is replaced only when a context was built, but the hostname verifier
	    // is installed either way.
	    if (sslContext != null) {
	        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	    }
	    
		HttpsURLConnection.setDefaultHostnameVerifier(hnv);
	}
	
	/**
	 * Https post 请求
	 */
	public static byte[] post(String httpsUrl, String xmlStr) {
		HttpsURLConnection urlCon = null;
		// This empty array is what comes back for any exception or non-200 status, so the result
		// is never null.
		byte[] byBuf = new byte[0];
		try {
			// HttpsURLConnection takes the default socket factory and verifier when it is created,
			// so they must be installed before openConnection. They also apply to every later
			// HTTPS connection in the process.
			initHttpsURLConnection();
			urlCon = (HttpsURLConnection) (new URL(httpsUrl))
					.openConnection();
			//自定义相关参数
			urlCon.setRequestMethod("POST");
		    urlCon.setConnectTimeout(3000);
		    urlCon.setReadTimeout(10000);
		    urlCon.setDoInput(true);
		    urlCon.setDoOutput(true);
		    urlCon.addRequestProperty("Content-type", "text/plain;charset=utf-8");
		    urlCon.addRequestProperty("User-NetType", DeviceTool.GetNetworkType());
		    urlCon.addRequestProperty("User-Version", MapCore.getSDKVersion());
		    urlCon.addRequestProperty("User-Imei", DeviceTool.getIMEI());
		    urlCon.addRequestProperty("User-Imsi", DeviceTool.getIMSI());
		    OutputStream os = urlCon.getOutputStream();
			if (os != null) {
				Log.i("download", "https post write");
				os.write(xmlStr.getBytes());
				os.flush();
				os.close();
			}
			// getResponseCode completes the exchange after the body stream has been closed.
			int iCode = urlCon.getResponseCode();
		    if (iCode == HttpsURLConnection.HTTP_OK)
		    {
		    	byBuf = HttpTool.readFromInputStream(urlCon.getInputStream(), urlCon.getContentEncoding());
			}else{
				byte[] bufError = HttpTool.readFromInputStream(urlCon.getErrorStream(), urlCon.getContentEncoding());
				String strError = new String(bufError, "UTF-8");
				android.util.Log.e("download", "Https Post Code="+ iCode + "!" + "Error="+strError);
			}
		    urlCon.disconnect();
		} catch (MalformedURLException e) {
			Log.e("download", "https post MalformedURLException:" + Log.getStackTraceString(e));
		} catch (IOException e) {
			Log.e("download", "https post IOException:" + Log.getStackTraceString(e));
		} catch (Exception e) {
			Log.e("download", "https post Exception:" + Log.getStackTraceString(e));
		}
		return byBuf;
	}
	
	
}
