/*
 * Holds the facet types that a search response carries and a search request sends. Gson reads them
 * from JSON through the SerializedName keys, and they pass between Android components as Parcels.
 * FacetBase parcels key and title, and Facet and FacetItem extend it by calling super first on
 * both the write and the read side, so each subclass's fields follow the base pair in the Parcel.
 * A Facet parcels its FacetItems as a typed list through FacetItem.CREATOR, and SelectedFacet is
 * parcelled on its own, with custom equality over its key and items.
 */
package org.valrito.noorlib.app.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Facet models of the search API: the facets a search offers and the facets a request selects.
 */
public class Model {

    /**
     * Key and title shared by facets and facet items. Subclasses parcel their own fields after these
     * two.
     */
    public static class FacetBase implements Parcelable, Serializable {

        @SerializedName("key")
        private String key;

        @SerializedName("title")
        private String title;

        /**
         * Must read in the same order writeToParcel writes, key then title, because subclass
         * constructors continue reading from where this stops.
         */
        public FacetBase(Parcel in) {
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
            // Returns 0 because the parcelled contents hold no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(title);
        }

        /**
         * The Parcelable mechanism looks up a static field named CREATOR on the concrete class, so
         * each subclass below declares its own to build the right type.
         */
        public static final Creator<FacetBase> CREATOR = new Creator<FacetBase>() {
            @Override
            public FacetBase createFromParcel(Parcel in) {
                return new FacetBase(in);
            }

            @Override
            public FacetBase[] newArray(int size) {
                return new FacetBase[size];
            }
        };
    }

    /**
     * A facet group from the server with its selectable items. It is also the parent row of an
     * expandable list, and getChildList() hands back the same list as getItemList().
     */
    public static class Facet extends FacetBase implements Parent<FacetItem> {

        @SerializedName("type")
        private String type;

        @SerializedName("itemList")
        private List<FacetItem> itemList;

        @SerializedName("itemListTotalCount")
        private int itemListTotalCount;

        /**
         * Reads in the exact order writeToParcel writes: the base key and title first, then type,
         * items and total count. Changing the order on one side only corrupts the unparcelled object.
         */
        public Facet(Parcel in) {
            super(in);
            type = in.readString();
            // Reads what writeTypedList wrote; a list written as null comes back as null rather
            // than empty.
            itemList = in.createTypedArrayList(FacetItem.CREATOR);
            itemListTotalCount = in.readInt();
        }

        @Override
        public List<FacetItem> getChildList() {
            // Hands out the live list rather than a copy, so anything that edits the returned list
            // edits this facet's items.
            return itemList;
        }

        @Override
        public boolean isInitiallyExpanded() {
            // Every facet group starts collapsed in the expandable list.
            return false;
        }

        public List<FacetItem> getItemList() {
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
            // Writes the item count and then each FacetItem through its writeToParcel, the form
            // that createTypedArrayList in the constructor expects.
            dest.writeTypedList(itemList);
            dest.writeInt(itemListTotalCount);
        }

        public static final Creator<Facet> CREATOR = new Creator<Facet>() {
            @Override
            public Facet createFromParcel(Parcel in) {
                return new Facet(in);
            }

            @Override
            public Facet[] newArray(int size) {
                return new Facet[size];
            }
        };
    }

    /**
     * One selectable value inside a facet, with its hit count and whether it is currently chosen.
     */
    public static class FacetItem extends FacetBase {

        /**
         * Gson fills this from the JSON key isSelected; the field name itself does not appear in
         * the JSON.
         */
        @SerializedName("isSelected")
        private boolean selected;

        @SerializedName("count")
        private int count;

        public FacetItem(Parcel in) {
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

        public static final Creator<FacetItem> CREATOR = new Creator<FacetItem>() {
            @Override
            public FacetItem createFromParcel(Parcel in) {
                return new FacetItem(in);
            }

            @Override
            public FacetItem[] newArray(int size) {
                return new FacetItem[size];
            }
        };
    }

    /**
     * A facet key with the item values chosen for it, sent in search requests. label has no annotation
     * but is not parcelled.
     */
    public static class SelectedFacet implements Parcelable, Serializable {
        /**
         * Defaults to the empty string, so a new instance has a non-null key for hashCode and
         * equals.
         */
        @SerializedName("key")
        public String key = "";

        /**
         * Without an annotation, Gson maps this field by its own name, label.
         */
        public String label = "";

        @SerializedName("itemList")
        public List<String> itemList = new ArrayList<>();

        public SelectedFacet(){

        }

        @Override
        public boolean equals(Object obj) {
            // instanceof also accepts subclass instances. label is never compared.
            if (obj instanceof SelectedFacet) {
                SelectedFacet otherSelectedFacet = (SelectedFacet) obj;

                if (!otherSelectedFacet.key.equals(key))
                    return false;

                if (otherSelectedFacet.itemList.size() != itemList.size())
                    return false;

                // Each item of the other list is searched for in this list, so order is ignored:
                // key k with ["a","b"] equals key k with ["b","a"]. This costs up to n times n
                // string comparisons for n items.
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
            // Facets with the same key but different items share a hash and are told apart only by
            // equals.
            return key.hashCode();
        }

        /**
         * Only key and itemList are read. label keeps its empty-string initializer, because field
         * initializers run before this body.
         */
        public SelectedFacet(Parcel in) {
            key = in.readString();
            // A list written as null reads back as null, replacing the empty-list default.
            itemList = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes key then itemList, the order in which the Parcel constructor reads them back.
            dest.writeString(key);
            dest.writeStringList(itemList);
        }

        public static final Creator<SelectedFacet> CREATOR = new Creator<SelectedFacet>() {
            @Override
            public SelectedFacet createFromParcel(Parcel in) {
                return new SelectedFacet(in);
            }

            @Override
            public SelectedFacet[] newArray(int size) {
                return new SelectedFacet[size];
            }
        };
    }
}
