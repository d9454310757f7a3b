/*
 * Moves data over HTTP and HTTPS and returns it as byte arrays, usually placed after a header
 * block that the caller supplies. executeHttpGet fetches an image with a fresh Apache client,
 * decodes it downsampled and appends its raw pixels after b_body. executeHttpPost goes through
 * GetMapData, which splits an "endpoint&body" string and routes it to HttpsPost or getHttpData.
 * readFromInputStream reads the response bodies for both transports.
 */
package com.obnofen.internal.driver.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obnofen.internal.mapcore.ByteUlit;
import com.obnofen.internal.mapcore.KHttpData;
import com.obnofen.internal.mapcore.KInt;
import com.obnofen.internal.mapcore.MapCore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpTool {
    
    private HttpClient createHttpClient() {
        return new HttpClient();
    }
    
    public HttpClient getHttpClient () {
        return createHttpClient();
    }
    
    /**
     * Builds a new client on each call, with HTTP/1.1, UTF-8, expect-continue, 10-second timeouts,
     * and http and https on ports 80 and 443. The caller must shut down its connection manager, as
     * executeHttpGet does.
     */
    public org.apache.http.client.HttpClient getAndroidHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setConnectionTimeout(params, 10000);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        return new DefaultHttpClient(conMgr, params);
    }
    
    /**
     * Returns b_body followed by the image's ARGB_8888 pixels at 4 bytes each, so a 256x256 image
     * adds 262,144 bytes. Returns null on a non-200 status, on a missing entity or on a body that
     * does not decode. Network errors reach the caller unchanged.
     */
    @SuppressLint("NewApi")
    public byte[] executeHttpGet(String url, int width, int height, byte[] b_body) throws Exception { 
        byte[] byBuf = null;
        HttpGet request = new HttpGet();
        org.apache.http.client.HttpClient httpClient = getAndroidHttpClient();
        byte[] pic_buf;
        try {
            request.setURI(new URI(url));
            HttpResponse response = httpClient.execute(request);

            Log.i("HttpTool", "response status code : " + response.getStatusLine().getStatusCode());
            
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return byBuf;
            }

            HttpEntity entity = response.getEntity();
            if(entity == null)
            {
                return byBuf;
            }
 
            byBuf = EntityUtils.toByteArray(entity);
            Log.i("byBuf", "byBuf:" + byBuf.length);
            
            Bitmap bitmap1 = decodeSampledBitmapFromByte(byBuf, 0, width, height);
            if(bitmap1 != null) {
                
                // The ARGB_8888 copy fixes the layout at 4 bytes per pixel, so getByteCount sizes
                // the buffer exactly for copyPixelsToBuffer.
                Bitmap bitmap = bitmap1.copy(Bitmap.Config.ARGB_8888, true);
                int byteCount = bitmap.getByteCount();
                ByteBuffer buffer = ByteBuffer.allocate(byteCount);
                bitmap.copyPixelsToBuffer(buffer);
                
                // The pixels now live in this heap array, so both bitmaps can be recycled below.
                pic_buf = buffer.array();
                int len = pic_buf.length;
                byBuf = new byte[len + b_body.length];
                System.arraycopy(b_body, 0, byBuf, 0, b_body.length);
                System.arraycopy(pic_buf, 0, byBuf, b_body.length, len);
                bitmap1.recycle();
                bitmap.recycle();
            } else {
                httpClient.getConnectionManager().shutdown();
                return null;
            }
        } catch(ClientProtocolException e) {
            // Each catch rethrows unchanged. The finally block shuts down the connection manager
            // on every exit, including the null returns.
            throw e;
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            throw e;  
        } finally {
            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            if(httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        
        return byBuf;
    }
    
    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and outHeight
     * and allocates no pixels. The second is the real decode with the chosen inSampleSize, and it
     * returns null if the bytes are not an image.
     */
    public static Bitmap decodeSampledBitmapFromByte(byte[] imgBytes, int offset, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        
        BitmapFactory.decodeByteArray(imgBytes, offset, imgBytes.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(imgBytes, offset, imgBytes.length, options);
    }
    
    /**
     * Picks the largest power of two that keeps the sampled image at least the requested size on
     * both sides, and returns 1 if either side is already at or below a positive request. Example:
     * 2000x1500 with 500x500 requested gives halves of 1000 and 750, so 1 becomes 2 and then stops
     * because 750/2 = 375 < 500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        Log.i("byBuf", "height:" + height);
        Log.i("byBuf", "width:" + width);
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
    /**
     * Returns an empty array, without b_body, when MapCore reports network status 0 or the POST
     * yields nothing. Otherwise it returns b_body followed by the response. Example: an 8-byte
     * b_body and a 100-byte response give 108 bytes, with the response starting at index 8.
     */
    public byte[] executeHttpPost(String url, byte[] b_body) throws Exception { 
        byte[] bReturn = new byte[0];
        if(MapCore.getNetworkStatus() != 0) {
            bReturn = GetMapData(url, false);
        }
        
        if (bReturn.length != 0) {
            byte[] b_content = new byte[bReturn.length + b_body.length];
            
            System.arraycopy(b_body, 0, b_content, 0, b_body.length);
            System.arraycopy(bReturn, 0, b_content, b_body.length, bReturn.length);
            bReturn = b_content;
        }
        
        return bReturn;
    }

    public void shutDownClient() {
    }
    
    /**
     * Reads the type, the rect's top, left, bottom and right, the level and the division index,
     * then the URL. Every read goes through one shared KInt index, so this order is the layout of
     * buf. The whole buffer, header included, becomes m_body.
     */
    public static KHttpData encodeHttpData(byte[] buf) {
        KHttpData httpdata = new KHttpData();
        KInt iIndex = new KInt(0);
        httpdata.m_data_type = (int)ByteUlit.getLong4(buf, iIndex);
        httpdata.m_Rect.iTop = ByteUlit.getLong4(buf, iIndex);
        httpdata.m_Rect.iLeft = ByteUlit.getLong4(buf, iIndex);
        httpdata.m_Rect.iBottom = ByteUlit.getLong4(buf, iIndex);
        httpdata.m_Rect.iRight = ByteUlit.getLong4(buf, iIndex);
        httpdata.m_iLevel = (int)ByteUlit.getLong4(buf, iIndex);
        httpdata.m_iDivIndex = (short)ByteUlit.getShort2(buf, iIndex);
        httpdata.m_str_url = ByteUlit.DerializeString(buf, iIndex);
        httpdata.m_body = buf;
 
        return httpdata;
    }
    /**
     * 获取数据
     * @return 二进制数据
    */
    public static byte[] GetMapData(String strURL, boolean bGet)
    {
        Log.i("download",String.format("GetMapData URL=%s", strURL));
        String[] strDataLst = strURL.split("&"); 
        if (strURL.startsWith("https"))
        {
            return postHttpsData(strDataLst[0], strDataLst[1]);
        }
        return getHttpData(strDataLst[0], strDataLst[1], bGet);
    }
    /**
     * Never returns null: the empty array stands for a failure, a non-200 status or an empty body.
     * The connect timeout is 3 s and the read timeout 10 s, and strPara is written as the request
     * body.
     */
    public static byte[] getHttpData(String strURL, String strPara, boolean bGet)
	{
		byte[] byBuf = new byte[0];
		try {
			URL url = new URL(strURL);
			HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
			urlConn.setRequestMethod(bGet?"GET":"POST");
		    urlConn.setConnectTimeout(3000);
		    urlConn.setReadTimeout(10000);
		    urlConn.setDoInput(true);
		    urlConn.setDoOutput(true);
		    urlConn.addRequestProperty("Content-type", "text/plain;charset=utf-8");
		    urlConn.addRequestProperty("User-NetType", DeviceTool.GetNetworkType());
		    urlConn.addRequestProperty("User-Version", MapCore.getSDKVersion());
		    urlConn.addRequestProperty("User-Imei", DeviceTool.getIMEI());
		    urlConn.addRequestProperty("User-Imsi", DeviceTool.getIMSI());
		    OutputStream out = urlConn.getOutputStream();
		    byte[] bufData = strPara.getBytes();
		    out.write(bufData);
		    
		    // getResponseCode sends the request and reads the status. On a non-200 code the error
		    // stream is read only so it can be logged.
		    int iCode = urlConn.getResponseCode();
		    if (iCode == HttpURLConnection.HTTP_OK)
		    {
		    	byBuf = readFromInputStream(urlConn.getInputStream(), urlConn.getContentEncoding());
			}else{
				byte[] bufError = readFromInputStream(urlConn.getErrorStream(), urlConn.getContentEncoding());
				String strError = new String(bufError, "UTF-8");
				android.util.Log.e("Network", "Http Code="+ iCode + "!" + "Error="+strError);
			}
		    urlConn.disconnect();
		} catch (Exception e) {
			Log.e("download", String.format("GetMapData.url=%s.data=%s.error=%s",strURL,strPara,e.toString()));
		}
		Log.i("download", String.format("GetMapData.buf len=%d.url=%s.data=%s",byBuf.length,strURL,strPara));
		return byBuf;
		
	}
	/**
	 * Always reports true, because HttpsPost installs its TLS defaults on each post rather than
	 * once.
	 */
	synchronized static public boolean isHttpsInitialized()
	{
		return true;
	}
	static public byte[] postHttpsData(String strURL, String strPara)
	{
		return HttpsPost.post(strURL,strPara);
	}
	
    /**
     * Wraps the stream in GZIPInputStream when the Content-Encoding value contains "gzip"; a null
     * value means no wrapping. It then reads 1 KB chunks until end of stream and closes the
     * stream, and closing the wrapper also closes the underlying stream.
     */
    public static byte[] readFromInputStream(InputStream in, String enc) throws IOException {
    	byte[] byBuf = null;
    	
    	if (enc != null && enc.indexOf("gzip") != -1) {
			in = new GZIPInputStream(in);
		}
    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byBuf = outStream.toByteArray();
        outStream.close();
        in.close();
        return byBuf;
    }
}
