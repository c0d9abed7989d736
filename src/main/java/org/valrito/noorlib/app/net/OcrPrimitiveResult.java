/*
 * Gson-mapped response holding one integer taken from the JSON "id" field, exposed read-only
 * through getResultId.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OcrPrimitiveResult implements Serializable {

    @SerializedName("id")
    private int resultId;

    public OcrPrimitiveResult() {
    }

    public int getResultId() {
        return resultId;
    }
}
