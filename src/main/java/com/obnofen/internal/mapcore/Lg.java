/*
 * Log facade in which each method maps to a MapCore log level and passes only the message to
 * MapCore.WriteLog. The tag is ignored and debug is not checked.
 */
package com.obnofen.internal.mapcore;

public class Lg
{

    public static boolean debug = true;
    
    public static void i(String tag, String msg){
    	MapCore.WriteLog(MapCore.NE_LOG_TYPE.NE_LLL_INFO, msg);
    }

    public static void v(String tag, String msg){
    	MapCore.WriteLog(MapCore.NE_LOG_TYPE.NE_LLL_VERBOSE, msg);
    }

    public static void e(String tag, String msg){
    	MapCore.WriteLog(MapCore.NE_LOG_TYPE.NE_LLL_ERR, msg);
    }
    
    public static void w(String tag, String msg){
    	MapCore.WriteLog(MapCore.NE_LOG_TYPE.NE_LLL_WARN, msg);
    }
    
    public static void d(String tag, String msg){
    	MapCore.WriteLog(MapCore.NE_LOG_TYPE.NE_LLL_DEBUG, msg);
    }

}
