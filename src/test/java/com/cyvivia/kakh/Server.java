package com.cyvivia.kakh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** The backend stand-in, started once per test run, and waiting for the app's answers. */
public final class Server {

    private static Backend backend;

    private Server() {
    }

    /** The running stand-in; the app's Retrofit is pointed at it before its first call. */
    public static Backend backend() {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("kakh.base_url", backend.baseUrl());
        }
        return backend;
    }

    /**
     * Robolectric gives each test a fresh app but keeps static fields, so the singletons that hold an
     * earlier app's settings (the repositories) or snackbar (Material's SnackbarManager) are dropped,
     * as a new process on a device starts without them.
     */
    public static void newProcess() {
        List<String> singletons = new ArrayList<>();
        for (String name : new String[]{"Authorize", "Channel", "Chat", "Class", "Complaint", "Message",
                "Payment", "RequestOfClass", "Setting", "Stats", "Teacher"})
            singletons.add("com.cyvivia.kakh.repository." + name + "Repository");
        singletons.add("com.google.android.material.snackbar.SnackbarManager");
        for (String name : singletons) {
            try {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the snackbars on the activity's window, oldest first. */
    public static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectSnackbars(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The text of the newest snackbar on the activity's window, or null. */
    public static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = snackbars(activity);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static void collectSnackbars(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectSnackbars(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's OkHttp dispatcher, which counts its calls still on the wire. */
    public static Dispatcher calls() {
        return ((OkHttpClient) RetrofitInstance.retrofit().callFactory()).dispatcher();
    }

    /**
     * Taps a file row to start its download and taps it again to pause it, while the stand-in
     * holds back every answer, so the download is paused before any byte arrives.
     */
    public static void startThenPause(View file) {
        synchronized (backend()) {
            file.performClick();
            idleUntil(file::isEnabled); // started
            file.performClick(); // paused
        }
    }

    /**
     * Waits for the app's calls still on the wire and runs their answers while this test's app is
     * alive: the main looper outlives a test, so a later test would otherwise run them in its own.
     */
    public static void settle() {
        Dispatcher calls = calls();
        idleUntil(() -> {
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) return false;
            shadowOf(Looper.getMainLooper()).idle(); // the answers posted as the last calls ended
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    /** The first value the LiveData delivers on the main looper. */
    public static <T> T await(LiveData<T> live) {
        AtomicReference<T> value = new AtomicReference<>();
        live.observeForever(value::set);
        idleUntil(() -> value.get() != null);
        return value.get();
    }
}
