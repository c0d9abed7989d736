/*
 * Request body that uploads StudyLog entries as "studiedPages", always tagged with the fixed
 * origin "noorlib.mobile.app".
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RegisterUserLogRequest {

    @SerializedName("studiedPages")
    private List<StudyLog> studiedPages;

    @SerializedName("origin")
    private String origin;

    public RegisterUserLogRequest(ArrayList studiedPages) {
        // The caller's list is stored by reference, not copied.
        this.studiedPages = studiedPages;
        this.origin = "noorlib.mobile.app";
    }
}
