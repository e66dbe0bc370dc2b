/*
 * Stand-in for a library no registry here serves (a file downloader; see PRDownloader).
 * Main-thread callback of a download request.
 */
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
