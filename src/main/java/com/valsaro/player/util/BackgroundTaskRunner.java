/*
 * Keeps four shared executors behind one lazily created instance: a download pool, a single-thread
 * queue whose tasks run strictly one after another, a cached pool, and a Handler on the main
 * looper. Callers choose one by method, and nothing links the four.
 */
package com.valsaro.player.util;

import android.os.Handler;
import android.os.Looper;

import com.valsaro.player.download.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The library's threads: a pool for downloads whose size setMaxThreads sets, one queue that runs
 * posted work in order, a pool for other background work, and the main thread.
 */
public class BackgroundTaskRunner {
    private static BackgroundTaskRunner instance;
    /**
     * Starts with one thread; with an unbounded queue the pool never grows past its core size on
     * its own, so setMaxThreads must raise the core size too, or extra downloads just wait in the
     * queue.
     */
    private final ThreadPoolExecutor downloads = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final ExecutorService background = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized BackgroundTaskRunner getInstance() {
        if (instance == null) {
            instance = new BackgroundTaskRunner();
        }
        return instance;
    }

    /**
     * The order keeps the core size from ever going above the maximum: going from 1 to 4 raises
     * the maximum first, from 4 to 2 lowers the core first. setMaximumPoolSize rejects a value
     * below the core size or below 1.
     */
    public synchronized void setMaxThreads(int maxThreads) {
        if (maxThreads > downloads.getMaximumPoolSize()) {
            downloads.setMaximumPoolSize(maxThreads);
            downloads.setCorePoolSize(maxThreads);
        } else {
            downloads.setCorePoolSize(maxThreads);
            downloads.setMaximumPoolSize(maxThreads);
        }
    }

    public void submitDownload(DownloadTask task) {
        downloads.execute(task);
    }

    public void post(Runnable runnable) {
        queue.execute(runnable);
    }

    /**
     * As post, with the queue's thread named after the work while it runs.
     */
    public void postNamed(final Runnable runnable, final String name) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                // The old name is put back in finally, so later work on the shared queue thread
                // never runs under this name, even when runnable throws.
                String old = Thread.currentThread().getName();
                Thread.currentThread().setName(name);
                try {
                    runnable.run();
                } finally {
                    Thread.currentThread().setName(old);
                }
            }
        });
    }

    public void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        main.post(runnable);
    }
}
