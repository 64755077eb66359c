/*
 * Wraps AsyncTask so subclasses implement four hooks in order: UI setup, background work,
 * progress, and UI completion.
 */
package com.talbera.stockdoctor.utils;

import android.os.AsyncTask;
import android.util.Log;

/**
 * 异步任务：doBackUI在任务前（UI线程），doBackground在后台，doProgressUpdate接收publishProgress，
 * doPostExecute在任务后（UI线程）。后台异常只记录日志，任务照常结束。
 */
public abstract class TaskThread extends AsyncTask<Void, Integer, Void> {

	public abstract void doBackUI();

	public abstract void doBackground() throws Exception;

	public abstract void doProgressUpdate(Integer... values);

	public abstract void doPostExecute();

	@Override
	protected void onPreExecute() {
		doBackUI();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Exceptions are only logged, so doPostExecute still runs after a failure and must
			// check state itself.
			doBackground();
		} catch (Exception e) {
			Log.e("TaskThread", "doBackground", e);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		doProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		doPostExecute();
	}
}
