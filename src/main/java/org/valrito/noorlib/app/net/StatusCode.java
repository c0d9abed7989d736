/*
 * Status codes the server returns. @SerializedName lets Gson map a JSON value such as "404"
 * straight to its constant, while each constant also keeps the number as an int for getCode.
 * toResId turns a code into the string resource of its message.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import org.valrito.noorlib.R;

public enum StatusCode {
    @SerializedName("200") OK(200),
    @SerializedName("201") ITEM_CREATED_SUCCESSFUL(201),
    @SerializedName("202") ITEM_UPDATED_SUCCESSFUL(202),
    @SerializedName("203") ITEM_DELETED_SUCCESSFUL(203),
    @SerializedName("204") ACTION_ALREADY_SUCCESSFUL(204),
    @SerializedName("400") BAD_REQUEST(400),
    @SerializedName("401") UNAUTHORIZED(401),
    @SerializedName("402") CREDIT_REQUIRED(402),
    @SerializedName("403") FORBIDDEN(403),
    @SerializedName("404") NOT_FOUND(404),

    @SerializedName("405") ITEM_IS_NOT_READABLE(405),
    @SerializedName("500") EXCEPTION(500);

    private int code;

    StatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only 200, 404 and 500 have messages; any other code, for example 401, returns 0, which
     * callers must treat as no resource.
     */
    public int toResId() {
        int resId = 0;
        switch (code) {
            case 200:
                resId = R.string.status_code_successful;
                break;
            case 404:
                resId = R.string.status_code_not_found;
                break;
            case 500:
                resId = R.string.status_code_exception;
                break;
            default:
                break;
        }
        return resId;
    }
}
