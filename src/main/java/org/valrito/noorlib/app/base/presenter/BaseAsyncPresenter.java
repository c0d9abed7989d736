/*
 * Runs one background load at a time for an MVP presenter, forwarding a BaseAsyncTask's three
 * steps to the abstract hooks: onLoadStart and onDataLoaded on the main thread, fetchData on a
 * worker thread.
 */
package org.valrito.noorlib.app.base.presenter;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import org.valrito.noorlib.app.base.view.IBaseView;
import org.valrito.noorlib.app.net.DataResult;

public abstract class BaseAsyncPresenter<T> extends MvpBasePresenter<IBaseView<T>> {
    public BaseAsyncTask<DataResult<T>> task;

    public abstract void onLoadStart();

    public abstract DataResult fetchData();

    public abstract void onDataLoaded(T data);

    public final void restartTask() {
        // A cancelled AsyncTask skips onPostExecute, so a superseded load never reaches
        // onDataLoaded; cancel(true) also interrupts its worker thread.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        task = new BaseAsyncTask<>(new BaseAsyncTask.BaseAsyncTaskCallback<DataResult<T>>() {
            @Override
            public void onLoadStart() {

                BaseAsyncPresenter.this.onLoadStart();
            }

            @Override
            public DataResult<T> fetchData() {

                return BaseAsyncPresenter.this.fetchData();
            }

            @Override
            public void onDataLoaded(DataResult<T> data) {

                BaseAsyncPresenter.this.onDataLoaded((T) data);
            }
        });
        task.execute();
    }

}
