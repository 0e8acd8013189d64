/*
 * Collects one failure flag per sync job, each set from that job's own thread, and reports whether
 * any job failed.
 */
package com.jalralor.showcase.dbdownload;

/**
 * Outcome of each sync job; the jobs run in their own threads.
 */
public class MultiSyncResponse {
    /**
     * volatile makes a flag written by a job's thread visible to the thread that reads the
     * outcome; every flag starts false, so a job that never reports counts as a success.
     */
    private volatile boolean showDbFailed;
    private volatile boolean userDbFailed;
    private volatile boolean showImageDownloadFailed;
    private volatile boolean userImageDownloadFailed;
    private volatile boolean pollingFileFailed;

    public void setShowDbFailed(boolean showDbFailed) {
        this.showDbFailed = showDbFailed;
    }

    public boolean getUserDbFailed() {
        return userDbFailed;
    }

    public void setUserDbFailed(boolean userDbFailed) {
        this.userDbFailed = userDbFailed;
    }

    public void setShowImageDownloadFailed(boolean showImageDownloadFailed) {
        this.showImageDownloadFailed = showImageDownloadFailed;
    }

    public void setUserImageDownloadFailed(boolean userImageDownloadFailed) {
        this.userImageDownloadFailed = userImageDownloadFailed;
    }

    public boolean getPollingFileFailed() {
        return pollingFileFailed;
    }

    public void setPollingFileFailed(boolean pollingFileFailed) {
        this.pollingFileFailed = pollingFileFailed;
    }

    /**
     * True when at least one flag is set; for example, a failed polling job alone is enough.
     */
    public boolean isThereAnError() {
        return showDbFailed || userDbFailed || showImageDownloadFailed || userImageDownloadFailed || pollingFileFailed;
    }
}
