/*
 * Handles task messages by their what code: 1 marks the task finished, 2 calls
 * ModernAsyncTask.ensureInit, and any other code is ignored.
 */
package com.pelvirex.plugin.support.v4.content;

import android.os.Handler;
import android.os.Message;

final class InternalHandler extends Handler {
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds it, so
     * that thread must have one.
     */
    InternalHandler() {
    }

    @Override
    public final void handleMessage(Message msg) {
        AsyncTaskResult result = (AsyncTaskResult) msg.obj;
        switch (msg.what) {
            case 1:
                ModernAsyncTask task = result.task;
                Object obj = result.data[0];
                // The status becomes FINISHED whether or not the future was cancelled.
                task.mFuture.isCancelled();
                task.mStatus = ModernAsyncTask.Status.FINISHED;
                return;
            case 2: {
                ModernAsyncTask progressTask = result.task;
                Object[] progressData = result.data;
                ModernAsyncTask.ensureInit();
                return;
            }
            default:
                return;
        }
    }
}
