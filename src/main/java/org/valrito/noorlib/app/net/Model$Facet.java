package org.valrito.noorlib.app.net;

import android.os.Parcel;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A facet group from the server with its selectable items. It is also the parent row of an
 * expandable list, and getChildList() hands back the same list as getItemList().
 */
public class Model$Facet extends Model$FacetBase implements Parent<Model$FacetItem> {

    @SerializedName("type")
    private String type;

    @SerializedName("itemList")
    private List<Model$FacetItem> itemList;

    @SerializedName("itemListTotalCount")
    private int itemListTotalCount;

    /**
     * Reads in the exact order writeToParcel writes: the base key and title first, then type,
     * items and total count. Changing the order on one side only corrupts the unparcelled object.
     */
    public Model$Facet(Parcel in) {
        super(in);
        type = in.readString();
        itemList = in.createTypedArrayList(Model$FacetItem.CREATOR);
        itemListTotalCount = in.readInt();
    }

    @Override
    public List<Model$FacetItem> getChildList() {
        return itemList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    public List<Model$FacetItem> getItemList() {
        return itemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeTypedList(itemList);
        dest.writeInt(itemListTotalCount);
    }

    public static final Creator<Model$Facet> CREATOR = new Creator<Model$Facet>() {
        @Override
        public Model$Facet createFromParcel(Parcel in) {
            return new Model$Facet(in);
        }

        @Override
        public Model$Facet[] newArray(int size) {
            return new Model$Facet[size];
        }
    };
}
