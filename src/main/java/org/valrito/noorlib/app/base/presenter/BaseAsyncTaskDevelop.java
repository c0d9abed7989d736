/*
 * Same AsyncTask wrapper as BaseAsyncTask, but its callback yields a List: onLoadStart and
 * onDataLoaded run on the main thread around fetchData, which runs on a worker thread.
 */
package org.valrito.noorlib.app.base.presenter;

import android.os.AsyncTask;

import java.util.List;

public class BaseAsyncTaskDevelop<T> extends AsyncTask<Void, Void, List<T>> {

    public BaseAsyncTaskCallbackDevelop callback;

    public BaseAsyncTaskDevelop(BaseAsyncTaskCallbackDevelop<T> callback) {
        this.callback = callback;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        callback.onLoadStart();
    }

    @Override
    public final List<T> doInBackground(Void... voids) {
        return callback.fetchData();
    }

    /**
     * Runs only if the task was not cancelled; a cancelled task goes to onCancelled instead, so
     * the callback's onDataLoaded is not called.
     */
    @Override
    public final void onPostExecute(List<T> data) {
        super.onPostExecute(data);
        callback.onDataLoaded(data);
    }

    public interface BaseAsyncTaskCallbackDevelop<T> {

        void onLoadStart();

        List<T> fetchData();

        void onDataLoaded(List<T> data);

    }
}
