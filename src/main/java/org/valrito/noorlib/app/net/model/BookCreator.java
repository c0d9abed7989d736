/*
 * Deserialized creator entry of a book, of which only the full name is read back; the id and role
 * title stay internal.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookCreator implements Serializable {

    @SerializedName("creatorId")
    private int creatorId;

    @SerializedName("creatorFullName")
    private String creatorFullName;

    @SerializedName("creatorRoleTitle")
    private String creatorRoleTitle;


    public final String getCreatorFullName() {
        return creatorFullName;
    }
}
