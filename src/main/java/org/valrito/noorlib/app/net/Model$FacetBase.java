package org.valrito.noorlib.app.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Key and title shared by facets and facet items. Subclasses parcel their own fields after these
 * two.
 */
public class Model$FacetBase implements Parcelable, Serializable {

    @SerializedName("key")
    private String key;

    @SerializedName("title")
    private String title;

    /**
     * Must read in the same order writeToParcel writes, key then title, because subclass
     * constructors continue reading from where this stops.
     */
    public Model$FacetBase(Parcel in) {
        key = in.readString();
        title = in.readString();
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
    }

    public static final Creator<Model$FacetBase> CREATOR = new Creator<Model$FacetBase>() {
        @Override
        public Model$FacetBase createFromParcel(Parcel in) {
            return new Model$FacetBase(in);
        }

        @Override
        public Model$FacetBase[] newArray(int size) {
            return new Model$FacetBase[size];
        }
    };
}
