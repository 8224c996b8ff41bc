/*
 * Exposes the base download manager as a process-wide singleton, created lazily from the
 * application context. Most methods delegate straight to the superclass. The task queries call the
 * base overloads with true as their extra argument. destroy clears the singleton, so the next
 * getInstance builds a fresh manager.
 */
package com.valsaro.api;

import android.content.Context;

import com.valsaro.player.app.AppContext;
import com.valsaro.player.download.DownloadManager;
import com.valsaro.player.util.Logger;

import java.util.List;

public class SohuDownloadManager extends DownloadManager {

    private static SohuDownloadManager mInstance;

    private SohuDownloadManager(Context context) {
        super(context);
    }

    public synchronized static SohuDownloadManager getInstance() {
        if (mInstance == null) {
            Context context = AppContext.getContext();
            // Returns null without caching anything when the application context is not yet
            // available. A later call tries again, so callers must handle a null result.
            if (context == null) {
                Logger.error("DownloadManager", "SohuDownloadManager AppContext.getContext() is null");
                return null;
            }

            mInstance = new SohuDownloadManager(context);
        }

        return mInstance;
    }

	@Override
	public void destroy() {
		// Tasks are paused before the base is torn down. Clearing mInstance afterwards lets
		// getInstance create a new manager instead of returning the destroyed one.
		pauseAllTasks();
		super.destroy();
		mInstance = null;
	}

	@Override
    public boolean registerDownloadObserver(SohuDownloadObserver downloadObserver) {
        return super.registerDownloadObserver(downloadObserver);
    }

    @Override
    public boolean unregisterDownloadObserver(SohuDownloadObserver downloadObserver) {
        return super.unregisterDownloadObserver(downloadObserver);
    }

	@Override
    public void setApkDownloadListener(SohuApkDownloadListener l) {
		super.setApkDownloadListener(l);
	}

	@Override
    public SohuApkDownloadListener getApkDownloadListener() {
		return super.getApkDownloadListener();
	}

	@Override
    public void setMaxDownloads(int max) {
		super.setMaxDownloads(max);
	}

	@Override
    public int getMaxDownloads() {
		return super.getMaxDownloads();
	}

	/**
	 * The query methods here, through getTaskById, all pass true as the second argument of the
	 * base overload.
	 */
	public List<DownloadInfo> getCompletedTasks() {
		return super.getCompletedTasks(true);
	}

	public List<DownloadInfo> getUncompletedTasks() {
		return super.getUncompletedTasks(true);
	}

	public List<DownloadInfo> getAllTasks() {
		return super.getAllTasks(true);
	}

	public DownloadInfo getTaskById(long id) {
		return super.getTaskById(id, true);
	}
	
    @Override
    public void addTask(DownloadInfo downloadInfo) {
        super.addTask(downloadInfo);
    }

    @Override
    public void pauseTask(long id) {
    	super.pauseTask(id);
    }

    @Override
    public void pauseAllTasks() {
        super.pauseAllTasks();
    }

    @Override
    public void resumeTask(long id) {
        super.resumeTask(id);
    }

    @Override
    public void resumeAllTasks() {
        super.resumeAllTasks();
    }

    @Override
    public void removeTask(long id) {
    	super.removeTask(id);
    }

	@Override 
	public void removeAllTasks() {
		super.removeAllTasks();
	}

}
