/*
 * Runs call() on a shared pool of daemon threads and hands the outcome back to the main looper.
 * execute() marks the task as running, and start() runs onPreExecute before submitting the work.
 * The worker records its thread in worker so cancel can interrupt it. finish() then delivers
 * onSuccess or onException unless the task was cancelled, clears running and calls onFinally.
 */
package com.galbevio.icity.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import timber.log.Timber;

/**
 * Runs call() on a background thread. onPreExecute, onSuccess, onException and onFinally run on
 * the main looper, also when execute() is called from another thread. A task may be executed again
 * once it has finished.
 */
public abstract class SafeAsyncTask<T> implements Callable<T> {

    /**
     * A cached pool creates threads on demand and reuses idle ones; daemon threads never keep the
     * process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SafeAsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * running covers the span from execute() to the end of finish(). Both flags are volatile
     * because cancel, isRunning and the worker read them from different threads.
     */
    private volatile boolean running;
    private volatile boolean cancelled;
    /**
     * Read and written only under the task's monitor, so cancel cannot interrupt a thread after it
     * has cleared this field.
     */
    private Thread worker;

    public void execute() {
        // Set before start is posted, so isRunning is true and cancel works at once, even before
        // onPreExecute has run.
        running = true;
        // Reset so that a task cancelled earlier can be executed again.
        cancelled = false;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    /**
     * Stops the task: neither onSuccess nor onException runs afterwards, onFinally still does.
     *
     * @param mayInterruptIfRunning interrupt the thread running call()
     * @return false if the task was not running
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (!running) {
            return false;
        }
        // The worker checks this flag before call(), and finish checks it again on the main
        // looper, so a cancel at any point suppresses the result.
        cancelled = true;
        synchronized (this) {
            if (mayInterruptIfRunning && worker != null) {
                worker.interrupt();
            }
        }
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(T t) throws Exception {
    }

    protected void onException(Exception e) throws RuntimeException {
        Timber.e(e, "Exception caught during background processing");
    }

    protected void onFinally() throws RuntimeException {
    }

    // on the main looper
    private void start() {
        try {
            onPreExecute();
        } catch (Exception e) {
            // A failing onPreExecute skips call() and goes straight to onException and onFinally.
            finish(null, e);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception exception = null;
                synchronized (SafeAsyncTask.this) {
                    worker = Thread.currentThread();
                }
                try {
                    // A cancel that arrives before the worker starts skips call() entirely, but
                    // finish still runs onFinally.
                    if (!cancelled) {
                        result = call();
                    }
                } catch (Exception e) {
                    exception = e;
                } finally {
                    synchronized (SafeAsyncTask.this) {
                        worker = null;
                        // Clears any interrupt left by cancel so the pooled thread starts its next
                        // task uninterrupted. This runs under the lock together with worker =
                        // null, so no interrupt can arrive afterwards.
                        Thread.interrupted();
                    }
                }
                final T finalResult = result;
                final Exception finalException = exception;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finish(finalResult, finalException);
                    }
                });
            }
        });
    }

    // on the main looper
    private void finish(T result, Exception exception) {
        try {
            // Checked here as well because cancel may come after call() returned but before this
            // posted runnable ran.
            if (!cancelled) {
                if (exception == null) {
                    onSuccess(result);
                } else {
                    onException(exception);
                }
            }
        } catch (Exception e) {
            // An exception thrown by onSuccess is also routed to onException.
            onException(e);
        } finally {
            // Cleared before onFinally, so the task can be executed again from inside onFinally.
            running = false;
            onFinally();
        }
    }
}
