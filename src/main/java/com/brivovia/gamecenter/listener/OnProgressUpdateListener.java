/*
 * Callbacks for a task's lifecycle: preparation, progress updates, error and completion.
 */
package com.brivovia.gamecenter.listener;

public interface OnProgressUpdateListener {
    void onPrepare();
    void onProgressUpdate(double progress);
    void onError();
    void onComplete();
}
