package org.valrito.android.cuncurrent;

/**
 * Callback interface for receiving the results of a computation in a task.
 *
 * @param <T> Type of result of the computation.
 */
public interface FutureCallback<T> {
    /**
     * Invoked with the result of the computation when it is successful.
     */
    void onSuccess(T result);

    /**
     * Invoked when a computation fails.
     */
    void onFailure(String error);
}
