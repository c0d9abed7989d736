/*
 * Reports the outcome of an asynchronous service call: data, an error message, or nothing.
 */
package org.valrito.noorlib.service;

public interface ServiceResultCallback<T> {
    void onSuccess(T result);

    void onError(String message);

    void onEmpty();

}
