/*
 * Response envelope whose data is a ResultList of T; its constructors hand failures straight to
 * DataResult.
 */
package org.valrito.noorlib.app.net;

public class DataResultList<T> extends DataResult<ResultList<T>> {

    public DataResultList() {
    }

    public DataResultList(Throwable exception) {
        super(exception);
    }

    public DataResultList(int errorCode, String message){
        super(errorCode, message);
    }

}
