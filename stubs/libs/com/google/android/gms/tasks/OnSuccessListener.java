/*
 * Stand-in for a library no registry here serves (no Google Play services / Firebase here):
 * told the result of a Task that succeeded, on the main thread.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
