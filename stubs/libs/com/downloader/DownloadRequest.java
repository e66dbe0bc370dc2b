/*
 * Stand-in for a library no registry here serves (a file downloader; see PRDownloader).
 * One download: its listeners, its state and the background transfer. Each start or resume runs
 * one transfer on a worker thread; pause and cancel end the running transfer by cancelling its
 * OkHttp call. A "generation" number tells an old transfer (and its posted callbacks) that it has
 * been superseded.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {

    private static final Map<Integer, DownloadRequest> REQUESTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static OkHttpClient client;
    private static ExecutorService executor;

    private final String url;
    private final File file;
    private final File partFile;
    private final Object fileLock = new Object();

    private int id;
    private volatile Status status = Status.UNKNOWN;
    private volatile int generation;
    private volatile Call call;

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
        this.partFile = new File(dirPath, fileName + ".part");
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the transfer and returns its id (never 0). */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // The id here comes from a counter that starts at 1 and rises by one on each start call,
        // so starting the same URL and file twice gives two different ids. PRDownloader instead
        // derives the id from a hash of the URL, directory and file name, so the same download
        // gets the same id each time.
        id = NEXT_ID.getAndIncrement();
        REQUESTS.put(id, this);
        run();
        return id;
    }

    static DownloadRequest find(int id) {
        return REQUESTS.get(id);
    }

    Status getStatus() {
        return status;
    }

    synchronized void pause() {
        if (status != Status.RUNNING) {
            return;
        }
        status = Status.PAUSED;
        int gen = ++generation;
        stopCall();
        post(gen, Status.PAUSED, () -> {
            if (onPauseListener != null) onPauseListener.onPause();
        });
    }

    synchronized void resume() {
        if (status == Status.PAUSED) {
            run();
        }
    }

    synchronized void cancel() {
        status = Status.UNKNOWN;
        int gen = ++generation;
        REQUESTS.remove(id);
        stopCall();
        executor().execute(() -> {
            synchronized (fileLock) {
                partFile.delete();
            }
        });
        post(gen, null, () -> {
            if (onCancelListener != null) onCancelListener.onCancel();
        });
    }

    private synchronized void run() {
        status = Status.RUNNING;
        final int gen = ++generation;
        executor().execute(() -> transfer(gen));
    }

    private void stopCall() {
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    private boolean current(int gen) {
        return generation == gen;
    }

    /** One transfer; runs on a worker thread. A superseded transfer ends without callbacks. */
    private void transfer(int gen) {
        synchronized (fileLock) {
            if (!current(gen)) {
                return;
            }
            post(gen, Status.RUNNING, () -> {
                if (onStartOrResumeListener != null) onStartOrResumeListener.onStartOrResume();
            });
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long have = partFile.exists() ? partFile.length() : 0;
            Request.Builder builder = new Request.Builder().url(url);
            if (have > 0) {
                builder.header("Range", "bytes=" + have + "-");
            }
            Response response = null;
            try {
                Call c = client().newCall(builder.build());
                call = c;
                if (!current(gen)) {
                    return;
                }
                response = c.execute();
                int code = response.code();
                if (code == 416) {
                    // The kept bytes don't fit the file on the server any more: start afresh next time.
                    partFile.delete();
                }
                if (!response.isSuccessful()) {
                    fail(gen, new Error(false, true, code));
                    return;
                }
                boolean append = have > 0 && code == 206;
                if (!append) {
                    have = 0;
                }
                ResponseBody body = response.body();
                long length = body == null ? -1 : body.contentLength();
                long total = length < 0 ? -1 : have + length;
                long received = have;
                long lastReport = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream();
                     FileOutputStream out = new FileOutputStream(partFile, append)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (!current(gen)) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        received += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            reportProgress(gen, received, total);
                        }
                    }
                }
                if (!current(gen)) {
                    return;
                }
                reportProgress(gen, received, total);
                if (file.exists()) {
                    file.delete();
                }
                if (!partFile.renameTo(file)) {
                    fail(gen, new Error(true, false, 0));
                    return;
                }
                synchronized (this) {
                    if (!current(gen)) {
                        return;
                    }
                    REQUESTS.remove(id);
                    status = Status.UNKNOWN;
                }
                post(gen, null, () -> {
                    if (onDownloadListener != null) onDownloadListener.onDownloadComplete();
                });
            } catch (IOException | RuntimeException e) {
                // A pause or cancel also ends here (the call was cancelled); only a transfer that
                // is still current failed.
                if (current(gen)) {
                    fail(gen, new Error(true, false, 0));
                }
            } finally {
                call = null;
                if (response != null) {
                    response.close();
                }
            }
        }
    }

    private void reportProgress(int gen, long received, long total) {
        if (total <= 0) {
            return;
        }
        final Progress progress = new Progress(received, total);
        post(gen, Status.RUNNING, () -> {
            if (onProgressListener != null) onProgressListener.onProgress(progress);
        });
    }

    private void fail(int gen, Error error) {
        synchronized (this) {
            if (!current(gen)) {
                return;
            }
            REQUESTS.remove(id);
            status = Status.UNKNOWN;
        }
        post(gen, null, () -> {
            if (onDownloadListener != null) onDownloadListener.onError(error);
        });
    }

    /**
     * Runs a callback on the main thread, unless by then the transfer has been superseded or the
     * request has left the expected state (null: any state).
     */
    private void post(int gen, Status expected, Runnable callback) {
        mainHandler().post(() -> {
            if (current(gen) && (expected == null || status == expected)) {
                callback.run();
            }
        });
    }

    /**
     * This stub always uses a default OkHttpClient, whereas PRDownloader by default connects
     * through HttpURLConnection.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "PRDownloader");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
