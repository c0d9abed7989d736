/*
 * Turns the reply to an asynchronous download-list request into exactly one ServiceResultCallback
 * call: usable data goes to onSuccess, a 2xx reply without a usable list goes to onEmpty, and an
 * HTTP error or transport failure goes to onError with a message. Each error path is also logged
 * through FireBaseEventUtil.
 */
package org.valrito.noorlib.service;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.DataResultList;
import org.valrito.noorlib.app.net.ResultList;
import org.valrito.noorlib.app.net.StatusCode;
import org.valrito.noorlib.util.FireBaseEventUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Passes the result of a book's download list request on to a ServiceResultCallback
class DownloadListCallback implements Callback<DataResultList<Object>> {

  /**
   * Supplies the gson used to parse error bodies, so errors are read the same way as in Service.
   */
  public final Service service;
  public final ServiceResultCallback callback;

  public DownloadListCallback(Service service, ServiceResultCallback callback) {
    this.service = service;
    this.callback = callback;
  }

  @Override
  public void onResponse(
      Call<DataResultList<Object>> call, Response<DataResultList<Object>> response) {
    // Success needs every link present: a 2xx reply, a body, statusCode OK, non-null data and a
    // non-null result list. The data is then handed over cast to ResultList.
    if (response.isSuccessful()
        && response.body() != null
        && response.body().statusCode == StatusCode.OK
        && response.body().data != null
        && response.body().data.getResultList() != null) {
      callback.onSuccess((ResultList) response.body().data);
    } else if (response.isSuccessful()) {
      callback.onEmpty();
    } else {
      // If the error body is missing or cannot be parsed, the catch sends the generic
      // unknown-error string instead of the server's message.
      try {

        DataResult errorResult = service.gson.fromJson(response.errorBody().string(), DataResult.class);
        FireBaseEventUtil.logRequestError(call, null);
        callback.onError(errorResult.message);

      } catch (Throwable t) {
        callback.onError(NoorlibApp.appContext.getString(R.string.message_unkown_error));
        FireBaseEventUtil.logRequestError(call, new Exception(t));
      }
    }
  }

  @Override
  public void onFailure(Call<DataResultList<Object>> call, Throwable t) {
    callback.onError(org.valrito.noorlib.app.Error.fromException(t).getMessage());
    FireBaseEventUtil.logRequestError(call, new Exception(t));
  }
}
