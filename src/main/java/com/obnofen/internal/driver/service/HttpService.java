/*
 * Bound Android service whose IHttpService binder forwards post calls to a DownloadInvoke for
 * execution and close calls to its colseTask.
 */
package com.obnofen.internal.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.obnofen.internal.mapcore.KHttpData;

public class HttpService extends Service {
	private HttpServiceImpl binder;

	@Override
	public void onCreate() {
		super.onCreate();
		// Built once per service instance, so every onBind returns the same binder and the same
		// DownloadInvoke.
		binder = new HttpServiceImpl();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class HttpServiceImpl extends IHttpService.Stub{
		private DownloadInvoke download;
		
		public HttpServiceImpl() {
			super();
			if (download == null) {
				download = new DownloadInvoke();
			}
		}

		@Override
		public void post(KHttpData d_http) throws RemoteException {
			if (download != null) {
				download.invoke(d_http);
			}
		}

		@Override
		public void close(KHttpData d_http) throws RemoteException {
			if (download != null) {
				download.colseTask(d_http);
			}
		}

	}

}
