/*
 * Streams a file as an OkHttp request body and reports upload percentage to a callback on the main
 * thread. writeTo copies the file to the sink in 2048-byte chunks, and ProgressUpdater hands each
 * reported value to the listener through a main-looper handler. A call counter on the instance,
 * shared across writeTo calls, limits reporting to the first pass.
 */
package com.cyvivia.kakh.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvivia.kakh.utils.interfaces.FileUploadCallback;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private File mFile;
    private String mPath;
    private String content_type;
    private String upload;
    private FileUploadCallback mListener;

    private int numWriteToCalls;

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    public ProgressRequestBody(final File file, final String content_type,
                               final FileUploadCallback listener) {
        this.content_type = content_type;
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(content_type + "/*");
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        numWriteToCalls++;
        Log.e("progress", "write to " + numWriteToCalls);


        // An empty file makes the first read return -1, so no bytes are written and no progress is
        // posted.
        float fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);

        try (Closeable ignored = in) {
            int read = in.read(buffer);
            float lastProgressPercentage = 0;
            long totalWrite = 0;
            while (read != -1) {


                totalWrite += read;
                sink.write(buffer, 0, read);
                read = in.read(buffer);

                Handler handler = new Handler(Looper.getMainLooper());

                // Progress is only reported for the first write pass
                if (numWriteToCalls == 1) {
                    // A value is posted when it climbs more than one point past the last one
                    // posted, or when it reaches exactly 100 at the last chunk. For a
                    // 1,000,000-byte file, five chunks (10,240 bytes) give 1.024 and post, while
                    // four chunks give 0.8192 and do not.
                    float progress = (totalWrite / fileLength) * 100;
                    if (progress - lastProgressPercentage > 1 || progress == 100) {

                        handler.post(new ProgressUpdater(progress));
                        lastProgressPercentage = progress;
                    }
                }

            }

        }
    }

    private class ProgressUpdater implements Runnable {
        private float mProgress;

        ProgressUpdater(float mProgress) {
            this.mProgress = mProgress;
        }

        @Override
        public void run() {
            if (mListener != null) {

                // The cast truncates to a whole percent, so 20.48 is delivered as 20.
                mListener.onProgressUpdate((int) mProgress);
            }
        }
    }
}
