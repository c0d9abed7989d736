/*
 * Generic response page for a list endpoint: the items of one response plus a separate total count
 * reported by the server, reusable for any element type T.
 */
package org.valrito.noorlib.app.net;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ResultList<T> {

    @SerializedName("resultList")
    private List<T> resultList;

    @SerializedName("resultListTotalCount")
    private int resultListTotalCount;

    public ResultList() {
    }

    public List<T> getResultList() {
        return resultList;
    }

    public int getResultListTotalCount() {
        return resultListTotalCount;
    }

    public void setResultList(List<T> resultList) {
        this.resultList = resultList;
    }

    public void setResultListTotalCount(int resultListTotalCount) {
        this.resultListTotalCount = resultListTotalCount;
    }
}
