/*
 * A small AsyncTask-like base: execute calls onPreExecute on the caller's thread, runs
 * doInBackground on a shared cached thread pool, and posts the result through a Handler so
 * onPostExecute runs on the thread that created the task. publishProgress reaches onProgressUpdate
 * by the same Handler. Status starts null and is set to RUNNING and then FINISHED on the worker
 * thread.
 */
package cn.mibetia.gamecenter.util;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTaskCompat<Params, Progress, Result> implements Handler.Callback {
	private final static ExecutorService executor = Executors.newCachedThreadPool();
	private static final int STATUS_PROGRESS = 1;
	private static final int STATUS_RESULT = 2;
	/**
	 * Bound at construction to the creating thread's Looper, so the task must be created on a
	 * thread that has one, or the Handler constructor throws.
	 */
	private Handler handler = new Handler(this);
	private TaskStatus status;

	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	private class TaskWorker implements Runnable {
		private Params[] params;

		private TaskWorker(Params... params) {
			this.params = params;
		}

		@Override
		public void run() {
			status = TaskStatus.RUNNING;
			Result result = doInBackground(params);
			status = TaskStatus.FINISHED;
			Message message = new Message();
			message.what = STATUS_RESULT;
			message.obj = result;
			handler.sendMessage(message);
		}
	}

	public final TaskStatus getStatus() {
		return status;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... progress) {
	}

	protected void onPreExecute() {
	}

	public final AsyncTaskCompat<Params, Progress, Result> execute(Params... params) {
		onPreExecute();
		// Each call submits a new worker; nothing here checks the current status first.
		executor.execute(new TaskWorker(params));
		return this;
	}

	@SuppressWarnings("unchecked")
	protected final void publishProgress(Progress... progress) {
		Message message = new Message();
		message.what = STATUS_PROGRESS;
		message.obj = progress;
		handler.sendMessage(message);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message message) {
		boolean handled = false;
		if (message != null) {
			switch (message.what) {
			case STATUS_PROGRESS:
				// A progress message with a null payload is ignored and reported unhandled, while
				// a result is always delivered, even a null one.
				if (message.obj != null) {
					Progress[] progress = (Progress[]) message.obj;
					onProgressUpdate(progress);
					handled = true;
				}
				break;
			case STATUS_RESULT:
				Result result = (Result) message.obj;
				onPostExecute(result);
				handled = true;
				break;
			}
		}
		return handled;
	}
}
