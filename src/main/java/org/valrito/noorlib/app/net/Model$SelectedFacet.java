package org.valrito.noorlib.app.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A facet key with the item values chosen for it, sent in search requests. label has no annotation
 * but is not parcelled.
 */
public class Model$SelectedFacet implements Parcelable, Serializable {
    @SerializedName("key")
    public String key = "";

    public String label = "";

    @SerializedName("itemList")
    public List<String> itemList = new ArrayList<>();

    public Model$SelectedFacet(){

    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Model$SelectedFacet) {
            Model$SelectedFacet otherSelectedFacet = (Model$SelectedFacet) obj;

            if (!otherSelectedFacet.key.equals(key))
                return false;

            if (otherSelectedFacet.itemList.size() != itemList.size())
                return false;

            for (String otherItem : otherSelectedFacet.itemList) {
                boolean found = false;
                for (String myItem : itemList) {
                    if (otherItem.equals(myItem)) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Equal facets share their key, so the key's hash agrees with equals.
     */
    @Override
    public int hashCode() {
        return key.hashCode();
    }

    /**
     * Only key and itemList are read. label keeps its empty-string initializer, because field
     * initializers run before this body.
     */
    public Model$SelectedFacet(Parcel in) {
        key = in.readString();
        itemList = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeStringList(itemList);
    }

    public static final Creator<Model$SelectedFacet> CREATOR = new Creator<Model$SelectedFacet>() {
        @Override
        public Model$SelectedFacet createFromParcel(Parcel in) {
            return new Model$SelectedFacet(in);
        }

        @Override
        public Model$SelectedFacet[] newArray(int size) {
            return new Model$SelectedFacet[size];
        }
    };
}
