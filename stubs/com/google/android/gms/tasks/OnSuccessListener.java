// Stand-in for Google Play services Tasks API (play-services-tasks): told of a task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
