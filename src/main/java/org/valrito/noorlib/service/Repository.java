/*
 * Fetches the subject tree from the web API and turns every outcome into a DataResult instead of
 * throwing: success, HTTP error or thrown failure. Construction makes sure the shared
 * RemoteDataSource and CacheManagerNL singletons exist.
 */
package org.valrito.noorlib.service;

import com.google.gson.Gson;
import com.yariksoffice.lingver.Lingver;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.eventmodel.RefreshTokenExpired;
import org.valrito.noorlib.app.net.inputmodel.SubjectInputModel;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class Repository {

    public static Repository instance;
    public final RemoteDataSource remoteDataSource;

    public Repository() {
        if (RemoteDataSource.instance == null) {
            RemoteDataSource.instance = new RemoteDataSource();
        }
        remoteDataSource = RemoteDataSource.instance;

        // Called only for its side effect of creating the cache singleton early.
        CacheManagerNL.getInstance();
    }

    // A reference of zero asks for the top-level subjects, otherwise for the children of that subject
    public final DataResult<SubjectInputModel> fetchSubject(final Long reference) {
        // Both requests pass the current app language from Lingver and the same client identifier
        // string.
        Call<DataResult<SubjectInputModel>> call = reference.longValue() == 0L
                ? NoorlibApp.webApi.getSubjectTree(Lingver.getInstance().getLanguage(), "noorlib.mobile.app")
                : NoorlibApp.webApi.getSubjectTreeByParent(reference, Lingver.getInstance().getLanguage(), "noorlib.mobile.app");
        Gson gson = new Gson();
        DataResult dataResult;
        try {
            // A synchronous call, so callers must be off the main thread.
            Response response = call.execute();
            // A 401 posts RefreshTokenExpired for listeners but does not stop processing; the
            // response still goes to the error branch below.
            if (response.raw().code() == 401) {
                EventBus.getDefault().post(new RefreshTokenExpired());
            }
            if (response.isSuccessful()) {
                dataResult = (DataResult) response.body();
            } else {
                try {
                    // Parses the error body as a DataResult to keep the server's error code and
                    // message. A missing body, bad JSON or a null errorCode falls to the catch
                    // below.
                    DataResult errorResult = gson.fromJson(response.errorBody().string(), DataResult.class);
                    dataResult = new DataResult<>(errorResult.errorCode.intValue(), errorResult.message);
                } catch (Throwable e) {
                    // Fallback with code 0 and a localized unknown-error message.
                    dataResult = new DataResult<>(0, NoorlibApp.appContext.getString(R.string.message_unkown_error));
                }
            }
        } catch (Throwable e) {
            // Network and other failures are wrapped through DataResult's Throwable constructor.
            dataResult = new DataResult<>(e);
        }
        return dataResult;
    }

}
