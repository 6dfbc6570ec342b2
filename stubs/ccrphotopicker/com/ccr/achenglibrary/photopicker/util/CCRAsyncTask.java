/* Replacement for the CCR photo picker of AchengLibrary (com.ccr.achenglibrary.photopicker), which no registry here serves. */
package com.ccr.achenglibrary.photopicker.util;

import android.os.AsyncTask;

/**
 * 后台任务，完成或取消时在主线程回调 Callback
 */
public abstract class CCRAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    private final Callback<Result> mCallback;

    public CCRAsyncTask(Callback<Result> callback) {
        mCallback = callback;
    }

    /**
     * 取消还没完成的任务
     */
    public void cancelTask() {
        if (getStatus() != Status.FINISHED) {
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        mCallback.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        mCallback.onTaskCancelled();
    }

    public interface Callback<Result> {
        void onPostExecute(Result result);

        void onTaskCancelled();
    }
}
