package com.velvovia.util;

import android.os.AsyncTask;

public class AsyncTaskUtil {

	/**
	 * Runs the task on the shared thread pool, so tasks started together run side by side instead
	 * of one after another.
	 */
	public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

}
