/*
 * Wraps a fresh AsyncTask on each execute call and forwards its callbacks to the abstract methods.
 * The volatile status field tracks progress: it moves from PENDING to RUNNING before onPreExecute
 * runs, and to FINISHED after onPostExecute returns.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Work for a worker thread: onPreExecute runs on the caller's thread, doInBackground on the worker,
 * onPostExecute back on the main thread. Tasks run one after another, as AsyncTask's execute does.
 */
public abstract class BackgroundTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * volatile so the worker and main threads each see every change; nothing here sets it back to
     * PENDING.
     */
    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute() {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                // Set before the subclass's hook runs, so the hook already sees RUNNING.
                status = BackgroundTask.Status.RUNNING;
                BackgroundTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... params) {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                BackgroundTask.this.onPostExecute(result);
                // Set after the hook, so a subclass still sees RUNNING while inside onPostExecute.
                status = BackgroundTask.Status.FINISHED;
            }
        }.execute();
    }
}
