/*
 * Wraps AsyncTask so a callback supplies its three steps: onLoadStart before the load, fetchData
 * on a worker thread, and onDataLoaded with the result afterwards, the first and last on the main
 * thread.
 */
package org.valrito.noorlib.app.base.presenter;

import android.os.AsyncTask;

public class BaseAsyncTask<T> extends AsyncTask<Void, Void, T> {

    public BaseAsyncTaskCallback<T> callback;

    public BaseAsyncTask(BaseAsyncTaskCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        callback.onLoadStart();
    }

    @Override
    public final T doInBackground(Void... voids) {
        return callback.fetchData();
    }

    @Override
    public final void onPostExecute(T data) {
        super.onPostExecute(data);
        callback.onDataLoaded(data);
    }

    public interface BaseAsyncTaskCallback<T> {

        void onLoadStart();

        T fetchData();

        void onDataLoaded(T data);
    }
}
