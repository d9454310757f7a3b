package com.obnofen.internal.driver.service;

import com.obnofen.internal.driver.base.GlobalSettings;
import com.obnofen.internal.mapcore.KHttpData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Runs each KHttpData request as a DownloadTask on the GlobalSettings work pool. The running
 * tasks are kept in one static list, shared by the service's instance and the fallback instance
 * of KMapInitializer, so a task that finishes removes itself whichever instance started it. A
 * request equal to a running one still runs: the running one may have handed over its data
 * already, and the engine asks again only for what it has not got.
 */
public class DownloadInvoke {

	private static final List<RunningTask> runningTasks = new ArrayList<RunningTask>();

	private static class RunningTask {
		final KHttpData data;
		final DownloadTask task;
		Future<?> future;

		RunningTask(KHttpData data) {
			this.data = data;
			this.task = new DownloadTask(data);
		}
	}

	public void invoke(KHttpData data) {
		if (data == null) {
			return;
		}
		synchronized (runningTasks) {
			RunningTask running = new RunningTask(data);
			runningTasks.add(running);
			running.future = GlobalSettings.getInstance().getWorkThreadPool().submit(running.task);
		}
	}

	/**
	 * Cancels the running or pending task whose request equals data. Native sends a newly decoded
	 * request, so the match is by equals, not by identity.
	 */
	public void colseTask(KHttpData data) {
		if (data == null) {
			return;
		}
		synchronized (runningTasks) {
			Iterator<RunningTask> it = runningTasks.iterator();
			while (it.hasNext()) {
				RunningTask running = it.next();
				if (data.equals(running.data)) {
					it.remove();
					running.future.cancel(true);
					running.task.shutDownClient();
				}
			}
		}
	}

	/**
	 * Called by DownloadTask when it ends, before it may release its request.
	 */
	public static void removeTask(KHttpData data) {
		synchronized (runningTasks) {
			Iterator<RunningTask> it = runningTasks.iterator();
			while (it.hasNext()) {
				if (it.next().data == data) {
					it.remove();
				}
			}
		}
	}
}
