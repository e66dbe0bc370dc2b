/*
 * Stand-in for a library no registry here serves: downloads a URL into dirPath/fileName with
 * OkHttp on a background thread, and can pause (keeping the bytes received), resume (asking the
 * server for the rest with a Range header) and cancel a download by its id. The bytes go to
 * "fileName.part" and are renamed to fileName only when complete, so the file exists only once
 * whole. All listeners are called on the main thread. Needs no initialisation.
 * Only what the app calls: download(..).build().setOn..Listener(..).start(..), getStatus, pause,
 * resume (and cancel).
 */
package com.downloader;

public final class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = DownloadRequest.find(downloadId);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    /** Stops a running download; the bytes received stay for resume. */
    public static void pause(int downloadId) {
        DownloadRequest request = DownloadRequest.find(downloadId);
        if (request != null) {
            request.pause();
        }
    }

    /** Continues a paused download from where it stopped. */
    public static void resume(int downloadId) {
        DownloadRequest request = DownloadRequest.find(downloadId);
        if (request != null) {
            request.resume();
        }
    }

    /** Stops a download and deletes what it had received. */
    public static void cancel(int downloadId) {
        DownloadRequest request = DownloadRequest.find(downloadId);
        if (request != null) {
            request.cancel();
        }
    }
}
