/*
 * Loads a list into an IBaseViewDevelop through BaseAsyncTaskDevelop, keeping one task alive at a
 * time, because each new load cancels the unfinished one before starting. Each load turns the
 * loading state on at the start and off when the result arrives, so the view field must hold a
 * BaseListView whenever it is non-null. loadData fetches the current subject's tree from the
 * shared Repository, and loadResults follows the same loading flow.
 */
package org.valrito.noorlib.app.base.presenter;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorlib.app.base.view.IBaseViewDevelop;
import org.valrito.noorlib.app.fragment.subject.SubjectPresenter;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.inputmodel.SubjectInputModel;
import org.valrito.noorlib.app.widget.recyclerview.BaseListView;
import org.valrito.noorlib.service.Repository;

public abstract class BasePresenterDevelop<T> {
    public BaseAsyncTaskDevelop<List<T>> task;
    public IBaseViewDevelop view;

    /**
     * Cancelling first stops an older task from delivering stale data, since a cancelled AsyncTask
     * never reaches onDataLoaded.
     */
    public final void loadData(int page, String query) {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        task = new BaseAsyncTaskDevelop(new BaseAsyncTaskDevelop.BaseAsyncTaskCallbackDevelop() {
            @Override
            public void onLoadStart() {
                if (view != null) {
                    ((BaseListView) view).updateLoading(true);
                }
            }

            @Override
            public List fetchData() {
                // The subject id is read from this presenter viewed as a SubjectPresenter, so this
                // load works only for that class or its subclasses; any other subclass would throw
                // ClassCastException here, on the worker thread.
                SubjectPresenter presenter = (SubjectPresenter) BasePresenterDevelop.this;
                // Repository.instance is created lazily the first time any load needs it.
                if (Repository.instance == null) {
                    Repository.instance = new Repository();
                }
                DataResult result = Repository.instance.fetchSubject(presenter.currentSubjectId);
                // The success flag picks the fallback, an empty list on success and null on
                // failure, and a non-null subject tree in the data replaces either one.
                List list = result.success ? new ArrayList<>() : null;
                Object data = result.data;
                // With no data or no subject list, an empty list is returned; a failed request gives null.
                if (data != null && ((SubjectInputModel) data).getSubjectTree() != null) {
                    if (Repository.instance == null) {
                        Repository.instance = new Repository();
                    }
                    list = ((SubjectInputModel) data).getSubjectTree();
                }
                return list;
            }

            @Override
            public void onDataLoaded(List data) {
                if (view != null) {
                    ((BaseListView) view).updateLoading(false);
                }
                // An empty list leaves the view's data as it was, and null shows the retry view,
                // though the loading indicator is still cleared above.
                if (view != null && data != null && data.size() > 0) {
                    view.setData(data);
                } else if (view != null && data == null) {
                    ((BaseListView) view).loadingView.showFailure();
                }
            }
        });
        task.execute();
    }

    /**
     * Follows the same cancel-then-start order as loadData, but a non-empty result goes to
     * setNewData rather than setData.
     */
    public final void loadResults(final String query) {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        task = new BaseAsyncTaskDevelop(new BaseAsyncTaskDevelop.BaseAsyncTaskCallbackDevelop() {
            @Override
            public void onLoadStart() {
                if (view != null) {
                    ((BaseListView) view).updateLoading(true);
                }
            }

            @Override
            public List fetchData() {
                return null;
            }

            @Override
            public void onDataLoaded(List data) {
                if (view != null) {
                    ((BaseListView) view).updateLoading(false);
                }
                if (data != null && data.size() > 0) {
                    view.setNewData(data);
                }
            }
        });
        task.execute();
    }
}
