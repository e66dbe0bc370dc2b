/*
 * Stand-in for a library no registry here serves (a file downloader; see PRDownloader).
 * Why a download failed: the connection (or writing the file) broke, or the server answered
 * with an error status.
 */
package com.downloader;

public class Error {
    private final boolean connectionException;
    private final boolean serverError;
    private final int responseCode;

    Error(boolean connectionException, boolean serverError, int responseCode) {
        this.connectionException = connectionException;
        this.serverError = serverError;
        this.responseCode = responseCode;
    }

    public boolean getConnectionException() {
        return connectionException;
    }

    public boolean isServerError() {
        return serverError;
    }

    /** The HTTP status of a server error, 0 otherwise. */
    public int getResponseCode() {
        return responseCode;
    }
}
