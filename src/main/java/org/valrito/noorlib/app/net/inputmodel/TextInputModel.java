/*
 * Pairs a text with a language type, set once by the constructor; with no getters, the fields are
 * reached only by reflection, as Gson does under the annotated keys.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

public class TextInputModel {
    public TextInputModel(String text, String languageType) {
        this.text = text;
        this.languageType = languageType;
    }

    @SerializedName("languageType")
    private String languageType;
    @SerializedName("text")
    private String text;
}
