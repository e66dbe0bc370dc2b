/*
 * Stand-in for a library no registry here serves (a file downloader; see PRDownloader).
 * Main-thread callback with the bytes received so far; only sent while the total size is known.
 */
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
