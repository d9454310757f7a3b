/*
 * Daemon singleton thread. While traffic is switched on and the timer runs, it fetches data for
 * each on-screen city from the server MapJni reports and hands each response to MapCore, then
 * waits up to a minute. SetRTICUse and startTimer wake it through notifyAll. endTimer only clears
 * the flag, so a wait already in progress still runs out before the loop parks. GetInstance does
 * not call start.
 */
package com.obnofen.internal.services.rtic;

import com.obnofen.internal.driver.base.HttpTool;
import com.obnofen.internal.mapcore.MapCore;
import com.obnofen.internal.mapcore.MapJni;

/**
 * 实时路况线程（单例）：开启路况且地图在前台（startTimer到endTimer之间）时，定时向路况服务
 * 请求屏幕内有路况的城市的数据，交给地图核心。
 */
public class RTICThread extends Thread {

	/**
	 * 两次请求的间隔（毫秒）
	 */
	private static final long REFRESH_INTERVAL = 60 * 1000;

	private static RTICThread instance;

	/**
	 * 实时路况开关记在这里
	 */
	private boolean bUse = false;
	private boolean bTimer = false;

	private RTICThread() {
		super("RTICThread");
		setDaemon(true);
	}

	public static synchronized RTICThread GetInstance() {
		if (instance == null) {
			instance = new RTICThread();
		}
		return instance;
	}

	public synchronized void SetRTICUse(boolean bUse) {
		this.bUse = bUse;
		MapCore.SetRTICUse(bUse);
		notifyAll();
	}

	public synchronized boolean GetRTICUse() {
		return bUse;
	}

	public synchronized void startTimer() {
		bTimer = true;
		notifyAll();
	}

	public synchronized void endTimer() {
		bTimer = false;
	}

	@Override
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					while (!(bUse && bTimer)) {
						wait();
					}
				}
				updateTraffic();
				synchronized (this) {
					// A timed wait instead of sleep, so SetRTICUse or startTimer can cut the
					// interval short and bring the next refresh forward.
					wait(REFRESH_INTERVAL);
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * 屏幕内的城市编码以0结尾
	 */
	private void updateTraffic() {
		String server = MapJni.getRTICServer();
		if (server == null || server.length() == 0) {
			return;
		}
		short[] codes = new short[200];
		MapCore.GetAddressCode(codes);
		for (short code : codes) {
			if (code == 0) {
				break;
			}
			if (!GetRTICUse() || !MapJni.isRTICCityExist(code)) {
				continue;
			}
			byte[] data = HttpTool.GetMapData(server + "&citycode=" + code, false);
			if (data != null && data.length > 0) {
				MapCore.UpdateRTICData(data);
			}
		}
	}
}
