/*
 * Wraps the subject tree list that Gson reads from the "subjectTree" key; the list is null when
 * the key is absent.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.valrito.noorlib.app.net.SubjectItem;

public class SubjectInputModel implements Serializable {
    @SerializedName("subjectTree")
    private List<SubjectItem> subjectTree;

    public List<SubjectItem> getSubjectTree() {
        return subjectTree;
    }
}
