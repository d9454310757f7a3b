/*
 * Runs one KHttpData request on a worker thread. It gets bytes by GET for tiles, from a registered
 * TileProvider for overlay tiles, or by POST otherwise. Results go to MapCore.SetNetworkData. On
 * failure the request is handed back to MapCore.requestData and released if that returns false. On
 * every path the task removes its data from DownloadInvoke's running set.
 */
package com.obnofen.internal.driver.service;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import com.obnofen.api.maps.model.Tile;
import com.obnofen.api.maps.model.TileProvider;
import com.obnofen.api.maps.model.UrlTileProvider;
import com.obnofen.internal.driver.base.HttpTool;
import com.obnofen.internal.mapcore.KHttpData;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.maps.model.KOverlayManager;

import java.nio.ByteBuffer;

public class DownloadTask implements Runnable{
	private HttpTool tool;
	private KHttpData data;//一条Http请求数据
	public DownloadTask(KHttpData data){
		this.data = data;		
		tool = new HttpTool();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void run() {
		// With no data there is nothing to report, so the task just leaves the running set.
		if(data == null){
			removeTask(true);
			return;
		}
		Log.i("download", "0 Type="+data.m_data_type+
				",Lv="+data.m_iLevel+
				",Rct=("+data.m_Rect.iLeft+","+data.m_Rect.iBottom+","+data.m_Rect.iRight+","+data.m_Rect.iTop+")URL="+data.m_str_url);

		byte[] b_data = null;
		try{
			// With a null body no request is made, b_data stays null, and the empty-result path
			// below retries.
			if(data.m_body != null) {
			// REQ_TILE is a GET with a 256x256 size. REQ_OVERLAY_TILE reads a tile from a registered
			// TileProvider. Any other type is a POST of the body.
			if(data.m_data_type == KHttpData.REQ_TILE) {
				b_data = tool.executeHttpGet(data.m_str_url, 256,256,data.m_body);
			}else if(data.m_data_type == KHttpData.REQ_OVERLAY_TILE) {               /** 叠加 - 取瓦片数据**/

				// For REQ_OVERLAY_TILE the rect carries the provider id (iLeft) and tile x/y (iRight/iTop),
				// not bounds.
				int id = (int) data.m_Rect.iLeft;
		        // The provider key is the id as a decimal string; for example, iLeft 3.0 gives
		        // "3".
		        TileProvider tileProvider = KOverlayManager.getInstance().getTileProvider(String.format("%d", id));
		        Tile tile = tileProvider.getTile((int) data.m_Rect.iRight, (int) data.m_Rect.iTop, data.m_iLevel);
		        if (tile == null || tile.data == null || tile.data.length == 0){
		        	b_data = null;
		        } else {
		        	// Non-URL providers have their tile decoded and stored as raw ARGB_8888
		        	// pixels. URL providers pass their bytes through. Either way, the result is
		        	// the request body followed by the payload.
		        	if(!(tileProvider instanceof UrlTileProvider)){
				        Bitmap bitmap1 = HttpTool.decodeSampledBitmapFromByte(tile.data,0, tileProvider.getTileWidth(), tileProvider.getTileHeight());
				        Bitmap bitmap = bitmap1.copy(Bitmap.Config.ARGB_8888, true);

				        // For ARGB_8888 this is width * height * 4; for example, 256x256 gives
				        // 262144 bytes.
				        ByteBuffer buffer = java.nio.ByteBuffer.allocate(bitmap.getByteCount());
				        bitmap.copyPixelsToBuffer(buffer);
				        byte[] pic_buf = buffer.array();
				        int len = pic_buf.length;
				        b_data = new byte[len + data.m_body.length];
				        System.arraycopy(data.m_body, 0, b_data, 0,data.m_body.length);
				        System.arraycopy(pic_buf, 0, b_data, data.m_body.length, len);
				        bitmap1.recycle();
						bitmap.recycle();
		        	} else {
		        		b_data = new byte[tile.data.length + data.m_body.length];
						System.arraycopy(data.m_body, 0, b_data, 0, data.m_body.length);
						System.arraycopy(tile.data, 0, b_data, data.m_body.length, tile.data.length);
	        	   }
		        }
			}else{
			    b_data = tool.executeHttpPost(data.m_str_url, data.m_body);
			}
			}
		}catch(Exception e){
			Log.w("download", "data download error-- type = "+data.m_data_type+"--"+Log.getStackTraceString(e));
			// Non-overlay requests get their own body echoed back to MapCore as the data before
			// the retry; m_data is cleared afterwards.
			if(data.m_data_type != KHttpData.REQ_OVERLAY_TILE) {
				data.m_idata_size = data.m_body.length;
				data.m_data = new byte[data.m_idata_size];
				System.arraycopy(data.m_body, 0, data.m_data, 0, data.m_idata_size);
				Log.i("download", "Exception Type="+data.m_data_type+" Rst Len="+data.m_data.length);
				MapCore.SetNetworkData(data);
				data.m_data = null;
			}
			// false because data may be handed on to requestData; it is released only if
			// requestData refuses it.
			removeTask(false);
			if(!MapCore.requestData(data)){
				data.release();
			}
			b_data = null;
			return;
		}
		
		// An empty or missing result is retried like an exception but without calling
		// SetNetworkData.
		if ( b_data == null||b_data.length == 0) {
			Log.w("download", "data download error 2-- Type="+data.m_data_type);
			removeTask(false);
			if(!MapCore.requestData(data)){
				data.release();
			}
			b_data = null;
			return;
		}
		// REQ_POLYGON and REQ_LANDMARK report success with no payload and skip deleteRequest.
		if (data.m_data_type == KHttpData.REQ_LANDMARK ||data.m_data_type == KHttpData.REQ_POLYGON) {			
			data.m_data = null;
			data.m_idata_size = 0;
			Log.i("download", "3 Type="+data.m_data_type+" Rst Len="+data.m_idata_size);
			MapCore.SetNetworkData(data);
			b_data = null;
		}else{
			data.m_data = b_data;
			data.m_idata_size = b_data.length;
			Log.i("download", "4 Type="+data.m_data_type+" Rst Len="+data.m_data.length+"URL="+data.m_str_url);
			MapCore.SetNetworkData(data);
			// Only a normal successful result removes the request from MapCore before the data is
			// released.
			MapCore.deleteRequest(data);
		}
		b_data = null;
		removeTask(true);
	}
	/**
	 * 移除队列执行中未完成队列
	 * @param bRelease 是否该方法内释放（若为false，由调用方自行处理）
	 */
	private void removeTask(boolean bRelease){
		if(data != null){
			DownloadInvoke.removeTask(data);
			if(bRelease)
				data.release();
		}
	}
	
	public void shutDownClient(){
		if(tool != null){
			try {
				tool.shutDownClient();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
