/*
 * Stand-in for a library no registry here serves (a file downloader; see PRDownloader).
 * Bytes received so far and the whole size of the file, both in bytes.
 */
package com.downloader;

public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
