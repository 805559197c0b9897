/*
 * Runs doInBackground on a shared pool thread and hands its result to onPostExecute on the main
 * thread through a Handler. onPreExecute runs first, on the caller's thread.
 */
package com.weltaren.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步任务: onPreExecute和onPostExecute在主线程, doInBackground在后台线程
 */
public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Shared by every task. The cached pool creates threads as needed, so tasks run in parallel
     * rather than one after another, and daemon threads do not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    /**
     * 在主线程调用
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        // Runs on the calling thread before the work is queued, so UI work here needs the caller
        // to be on the main thread.
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread; if this throws, the post below is never reached and
                // onPostExecute is skipped.
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
