// Stand-in for Google Play services Tasks API (play-services-tasks): the result of an operation.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** In the stand-ins every operation finishes at once, so a Task is made complete (see Tasks). */
public class Task<TResult> {
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    /** As on a device, the listener is called on the main thread. */
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
