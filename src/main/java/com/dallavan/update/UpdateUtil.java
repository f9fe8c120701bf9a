package com.dallavan.update;

import com.dallavan.baselib.application.BaseApplication;

/**
 * Keeps the running background download, so that the screen which started it can end it.
 */
public class UpdateUtil {

    private static Thread download;

    static synchronized void onDownloadStarted(Thread task) {
        download = task;
    }

    /**
     * Clears the "download running" flag; with cancel, the running download also stops (what is
     * already written stays, and the next download resumes from there).
     */
    public static synchronized void reset(boolean cancel) {
        if (cancel && download != null) {
            download.interrupt();
        }
        download = null;
        BaseApplication.getInstance().ready = false;
    }
}
