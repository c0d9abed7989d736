/*
 * Groups entry items under a type string; DictionaryResultInputModel.Result holds a list of these,
 * and Gson fills both fields from their annotated keys.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EntryListInputModel {

    public ArrayList<EntryItemInputModel> getEntryItemsList() {
        return entryItemsList;
    }

    @SerializedName("entryItemsList")
    private ArrayList<EntryItemInputModel> entryItemsList;
    @SerializedName("typeOfEntry")
    private String typeOfEntry;
}
