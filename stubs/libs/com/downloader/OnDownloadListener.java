/*
 * Stand-in for a library no registry here serves (a file downloader; see PRDownloader).
 * Main-thread callback for the end of a download: the file is in place, or it failed.
 */
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
