/*
 * Stand-in for the Polyv video SDK's PolyvDownloadProgressListener: hears a PolyvDownloader's progress
 * (on the downloader's worker thread).
 */
package com.easefun.polyvsdk;

public interface PolyvDownloadProgressListener {

    /** total > 0 on every call; the last call has current == total. */
    void onDownload(long current, long total);

    void onDownloadSuccess();

    void onDownloadFail(PolyvDownloaderErrorReason errorReason);
}
