/*
 * Deserialized publisher entry with an id, a name and a place of publication; getters return the
 * name and the place, while the id stays internal.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookPublisher implements Serializable {

    @SerializedName("publisherId")
    private int publisherId;

    @SerializedName("publisherName")
    private String publisherName;

    @SerializedName("publishPlace")
    private String publishPlace;


    public final String getPublisherName() {
        return publisherName;
    }

    public final String getPublishPlace() {
        return publishPlace;
    }
}
