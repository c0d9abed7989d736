package org.valrito.noorlib.app.net;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * One selectable value inside a facet, with its hit count and whether it is currently chosen.
 */
public class Model$FacetItem extends Model$FacetBase {

    @SerializedName("isSelected")
    private boolean selected;

    @SerializedName("count")
    private int count;

    public Model$FacetItem(Parcel in) {
        super(in);
        // The flag travels as a single byte, 1 for selected and 0 otherwise. Any nonzero byte
        // reads back as selected.
        selected = in.readByte() != 0;
        count = in.readInt();
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(count);
    }

    public static final Creator<Model$FacetItem> CREATOR = new Creator<Model$FacetItem>() {
        @Override
        public Model$FacetItem createFromParcel(Parcel in) {
            return new Model$FacetItem(in);
        }

        @Override
        public Model$FacetItem[] newArray(int size) {
            return new Model$FacetItem[size];
        }
    };
}
