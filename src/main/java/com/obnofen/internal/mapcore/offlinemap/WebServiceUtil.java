/*
 * Helpers for offline map requests: building service urls and request bodies, reading version
 * replies, and converting between ints and four-byte arrays.
 */
package com.obnofen.internal.mapcore.offlinemap;

import android.net.Uri;
import android.util.Base64;

import com.obnofen.internal.driver.base.HttpTool;
import com.obnofen.internal.mapcore.MapJni;
import com.obnofen.internal.maps.KMapInitializer;

public class WebServiceUtil {
    public static final String TAG = "WebServiceUtil";

    /**
     * Percent done, truncated toward zero, e.g. 512 of 2048 gives 25; a zero file_size gives 0
     * when nothing is downloaded and Integer.MAX_VALUE for a positive amount, from the
     * float-to-int cast of NaN and infinity.
     */
    public static int getProportion(float file_download_size, float file_size) {

        return (int) ((file_download_size / file_size) * 100);
    }

    /**
     * The url comes from getOfflineUrl, so the first byte of send picks its form.
     */
    public static byte[] getResponse(byte[] send){
		
		String strURL = getOfflineUrl(send);
		return HttpTool.GetMapData(strURL, false);
	}

    /**
     * Low byte first, e.g. 0x01020304 gives 4, 3, 2, 1.
     */
    public static byte[] intToByteArray(int number) {
        byte[] abyte = new byte[4];
        // "&" 与（AND），对两个整型操作数中对应位执行布尔代数，两个位都为1时输出1，否则0。
        abyte[0] = (byte) (0xff & number);
        // ">>" 右移位，若为正数则高位补0，若为负数则高位补1
        abyte[1] = (byte) ((0xff00 & number) >> 8);
        abyte[2] = (byte) ((0xff0000 & number) >> 16);
        abyte[3] = (byte) ((0xff000000 & number) >> 24);
        return abyte;
    }

    /**
     * Copies first, then second, into one new array.
     */
    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * Reads the first byte as the highest, the reverse of intToByteArray's order, so 4, 3, 2, 1
     * gives 0x04030201; b needs at least four bytes.
     */
    public static int byteArrayToInt(byte[] b) {
        return (b[3] & 0xFF) | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
    }

    /**
     * Reads a data-version reply as decimal text. A reply that is not a number counts as the local
     * version.
     */
    public static int versionFromReply(byte[] respond, int localVersion) {
        try {
            // Decodes with the platform default charset and trims whitespace, so 42 followed by a
            // newline reads as 42.
            return Integer.valueOf(new String(respond).trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return localVersion;
        }
    }

    /**
     * For types 4 and 6 the whole request is appended Base64-encoded, on one line and
     * percent-escaped, as the mesh query value.
     */
    public static String getOfflineUrl(byte[] send) {
        String strURL = MapJni.getOfflineURL(send);
        // send must hold at least one byte; other types keep the native url as it is.
        byte type = send[0];
        if (type == 4 || type == 6) {
            strURL = strURL + "?mesh=" + Uri.encode(Base64.encodeToString(send, Base64.NO_WRAP));
        }
        return strURL;
    }

    public static enum SERVICE_URL_TYPE {
        getOfflineDataVersion,

        getCityList
    }

    /**
     * Fills key, package name, signature hash and SDK version from KMapInitializer into a
     * JSON-style template; the version request comes back as the service url, an ampersand and a
     * single-quoted body, the city list as the double-quoted body alone.
     */
    public static String findServiceUrl(SERVICE_URL_TYPE type, int level2, int level3) {
        String strKey = KMapInitializer.STR_KEY;
        String strPackageName = KMapInitializer.STR_PACKAGE_NAME;
        String strSha1 = KMapInitializer.STR_SHA1;
        String strSDKVersion = KMapInitializer.strSDKVersion;
        String strURL = KMapInitializer.strURL;

        String str_body = "";
        switch (type) {
            case getOfflineDataVersion:
                // the request body is appended to the service url
                str_body = "{'auth':{'key':'%s','service':'1',"
                        + "'user':{'type':'android','android':{'package_name':'%s','signature_sha1':'%s'}},"
                        + "'flow':0},"
                        + "'data':{'ver':'%s','type':'offline','func':'getOfflineDataVersion'}}";

                str_body = String.format(str_body, strKey, strPackageName, strSha1, strSDKVersion);
                str_body = strURL + "&" + str_body;

                break;
            case getCityList:
                // only the request body, to be posted
                str_body = "{\"auth\":{\"key\":\"%s\",\"service\":\"1\","
                        + "\"user\":{\"type\":\"android\",\"android\":{\"package_name\":\"%s\",\"signature_sha1\":\"%s\"}},"
                        + "\"flow\":0},"
                        + "\"data\":{\"ver\":\"%s\",\"type\":\"offline\",\"func\":\"getCityList\"}}";

                str_body = String.format(str_body, strKey, strPackageName, strSha1, strSDKVersion);
                break;

            default:
                break;
        }
        return str_body;
    }


}
