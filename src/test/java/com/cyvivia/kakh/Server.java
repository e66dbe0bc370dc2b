package com.cyvivia.kakh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;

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

    /** The first value the LiveData delivers on the main looper. */
    public static <T> T await(LiveData<T> live) {
        AtomicReference<T> value = new AtomicReference<>();
        live.observeForever(value::set);
        idleUntil(() -> value.get() != null);
        return value.get();
    }
}
