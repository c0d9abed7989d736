/*
 * Request that records which book and volume a user is studying. It adds both as nullable Integers
 * to the BaseRequest fields and is built with the no-argument constructor plus setters.
 */
package org.valrito.noorlib.app.net.model.request;

import com.google.gson.annotations.SerializedName;

public class UserStudyLog extends BaseRequest {

    @SerializedName("volumeNumber")
    private Integer volumeNumber;

    @SerializedName("bookId")
    private Integer bookId;

    public final void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public final void setVolumeNumber(Integer volumeNumber) {
        this.volumeNumber = volumeNumber;
    }
}
