/*
 * Queues each task on one static single-thread executor shared by every subclass, so all tasks in
 * the app run in submission order. The result is then posted back through a main-looper Handler.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the UI thread, one task after another, and hands its result to
 * onPostExecute on the UI thread.
 */
public abstract class BackgroundTask {
	public enum Status { PENDING, RUNNING, FINISHED }

	private static final Executor SERIAL = Executors.newSingleThreadExecutor();

	public volatile Status status = Status.PENDING;

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	/** Call on the UI thread. */
	public final void execute() {
		// onPreExecute runs on the calling thread before the work is queued.
		status = Status.RUNNING;
		onPreExecute();
		final Handler handler = new Handler(Looper.getMainLooper());
		SERIAL.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Set on the UI thread just before onPostExecute, so code there already
						// sees FINISHED.
						status = Status.FINISHED;
						onPostExecute(result);
					}
				});
			}
		});
	}
}
