/*
 * Deserialized publication year of a book with its calendar type and title; only the numeric year
 * is read back, with no calendar conversion applied.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookPublishYear implements Serializable {

    @SerializedName("year")
    private int year;

    @SerializedName("calendarType")
    private String calendarType;

    @SerializedName("calendarTitle")
    private String calendarTitle;


    public final int getYear() {
        return year;
    }
}
