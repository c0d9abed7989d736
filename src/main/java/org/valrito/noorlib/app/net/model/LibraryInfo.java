/*
 * Holds a special collection's details as Gson fills them: id, title, book count, about text and
 * two image URLs. Only the id, title and book count are read back, and the image URLs are kept as
 * sent, with no origin prepended.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LibraryInfo implements Serializable {

    @SerializedName("specialId")
    private int specialId;

    @SerializedName("specialTitle")
    private String specialTitle;

    @SerializedName("specialTitleImageUrl")
    private String specialTitleImageUrl;

    @SerializedName("specialAboutImageUrl")
    private String specialAboutImageUrl;

    @SerializedName("specialBookCount")
    private int specialBookCount;

    @SerializedName("specialAboutText")
    private String specialAboutText;


    public final int getSpecialBookCount() {
        return specialBookCount;
    }

    public final int getSpecialId() {
        return specialId;
    }

    public final String getSpecialTitle() {
        return specialTitle;
    }

}
