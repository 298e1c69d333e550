/*
 * Runs doInBackground on a shared cached thread pool and hands progress and the result back
 * through a Handler bound to the thread that built the task. execute calls onPreExecute on the
 * caller's thread and then submits a TaskRunnable. publishProgress and the finished runnable each
 * post a Message, and handleMessage turns it into onProgressUpdate or onPostExecute on the
 * Handler's thread. status is written by the worker thread and read through getStatus.
 */
package cn.mibetia.gamecenter.addownload;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description   任务后台异步处理类
 */

public abstract class BackgroundTask<Params, Progress, Result> implements Handler.Callback {

    public enum Status {
        FINISHED, PENDING, RUNNING
    }

    /**
     * Message codes that handleMessage switches on: progress messages carry the varargs array, and
     * result messages carry the value returned by doInBackground.
     */
    private final static int MSG_PROGRESS = 1;
    private final static int MSG_RESULT = 2;
    /**
     * One unbounded pool is shared by every task, so tasks run concurrently and idle threads are
     * reused.
     */
    private final static ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private Handler handler;
    /**
     * Null until the worker thread starts; it is set to RUNNING and then FINISHED, and PENDING is
     * never assigned.
     */
    private Status status;

    public BackgroundTask() {
        super();
        // A Handler built here uses the current thread's Looper, so the task must be constructed
        // on a thread that has one, and all callbacks then run on that thread.
        handler = new Handler(this);
    }

    public final Status getStatus() {
        return this.status;
    }

    protected void onPreExecute() {

    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {

    }

    protected void onPostExecute(Result result) {

    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... args) {
        this.onPreExecute();
        EXECUTOR.execute(new TaskRunnable(args));
        return this;
    }

    protected final void publishProgress(Progress... values) {
        Message msg = new Message();
        msg.what = MSG_PROGRESS;
        msg.obj = values;
        handler.sendMessage(msg);
    }

    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        // Returns false for unknown codes or a null progress array, which leaves the message to
        // the Handler's own handling.
        boolean ret = false;
        if (msg != null) {
            switch (msg.what) {
                case MSG_PROGRESS: {
                    Object[] values = (Object[]) msg.obj;
                    if (values != null) {
                        this.onProgressUpdate((Progress[]) values);
                        ret = true;
                    }
                    break;
                }
                case MSG_RESULT: {
                    Result result = (Result) msg.obj;
                    this.onPostExecute(result);
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    private class TaskRunnable implements Runnable {
        private Params[] params;

        private TaskRunnable(Params[] params) {
            this.params = params;
        }

        public void run() {
            // Both status changes happen on the worker thread, and FINISHED is set before the
            // result message is posted, so getStatus can report FINISHED before onPostExecute has
            // run.
            BackgroundTask.this.status = Status.RUNNING;
            Result result = BackgroundTask.this.doInBackground(params);
            BackgroundTask.this.status = Status.FINISHED;
            Message msg = new Message();
            msg.what = MSG_RESULT;
            msg.obj = result;
            BackgroundTask.this.handler.sendMessage(msg);
        }
    }
}
