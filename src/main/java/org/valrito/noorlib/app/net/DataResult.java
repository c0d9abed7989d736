/*
 * Generic server response envelope: success flag, status and error codes, messages, a typed data
 * payload and a total count. Each SerializedName accepts both the capitalized and the camelCase
 * JSON key. The extra constructors build a failed result from an error code or an exception, or a
 * successful one around a list of items.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DataResult<T> implements Serializable {
    @SerializedName(value = "Message", alternate = "message")
    public String message;
    @SerializedName(value = "Exception", alternate = "exception")
    public Throwable exception;
    @SerializedName(value = "StatusCode", alternate = "statusCode")
    public StatusCode statusCode;
    /**
     * Integer rather than int, so an absent error code stays null instead of 0.
     */
    @SerializedName(value = "ErrorCode", alternate = "errorCode")
    public Integer errorCode;
    @SerializedName(value = "IsSuccess", alternate = "isSuccess")
    public boolean success;
    @SerializedName(value = "ValidationMessages", alternate = "validationMessages")
    public String validationMessages;
    @SerializedName(value = "Data", alternate = "data")
    public T data;

    @SerializedName(value = "TotalCount", alternate = "totalCount")
    public int totalCount;

    public DataResult(){

    }

    public DataResult(int errorCode, String message){
        this.success = false;
        this.statusCode = StatusCode.EXCEPTION;
        this.errorCode = errorCode;
        this.message = message;
    }

    public DataResult(Throwable exception) {
        this.success = false;
        this.statusCode = StatusCode.EXCEPTION;
        this.exception = exception;
        this.message = org.valrito.noorlib.app.Error.fromException(exception).getMessage();
    }

    /**
     * The cast is unchecked: T must be a list type, or reading data later throws
     * ClassCastException where it is used.
     */
    public DataResult(ArrayList items) {
        this.success = true;
        this.statusCode = StatusCode.OK;
        this.data = (T)items;
    }
}
