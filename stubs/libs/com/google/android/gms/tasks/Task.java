/*
 * Stand-in for a library no registry here serves (no Google Play services / Firebase here): the
 * result of an asynchronous call. This stand-in's tasks are created already complete; a success
 * listener is called on the main thread (posted, as on a device), once.
 * Only what the app calls: addOnSuccessListener.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    /** A task that has succeeded with result. */
    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
