// Stand-in for Play Core in-app review (com.google.android.play:core 1.x), a store service not rebuilt here:
// the listener of a completed task.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
