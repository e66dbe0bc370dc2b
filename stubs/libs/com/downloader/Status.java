/*
 * Stand-in for a library no registry here serves (a file downloader; see PRDownloader).
 * State of a download id; UNKNOWN for ids that are finished, cancelled, failed or never existed.
 */
package com.downloader;

public enum Status {
    RUNNING,
    PAUSED,
    UNKNOWN
}
