/*
 * Deserialized subject of a book; only its title is read back, the id staying internal.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookSubject implements Serializable {

    @SerializedName("subjectId")
    private int subjectId;

    @SerializedName("title")
    private String title;


    public final String getTitle() {
        return title;
    }

}
