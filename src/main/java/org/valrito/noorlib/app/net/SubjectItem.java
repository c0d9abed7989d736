/*
 * Node of a subject tree as received from the server: id, parent id, title, number of books,
 * whether it has children, and its depth level. It is Parcelable so it can be passed between
 * Android components, with the Parcel constructor and writeToParcel kept in matching order and
 * CREATOR used by the framework to rebuild instances.
 */
package org.valrito.noorlib.app.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubjectItem implements Parcelable {
    @SerializedName("nodeId")
    public long nodeId;

    @SerializedName("parentId")
    public long parentId;

    @SerializedName("nodeTitle")
    public String nodeTitle;

    @SerializedName("numberOfBooks")
    public int numberOfBooks;

    @SerializedName("hasChildren")
    public boolean hasChildren;

    @SerializedName("levelNumber")
    public int levelNumber;

    /**
     * Empty constructor for Gson; fields keep their defaults (0, false, null) until filled.
     */
    public SubjectItem(){}

    /**
     * Reads in the same order writeToParcel writes. hasChildren travels as one byte, because
     * readBoolean and writeBoolean only exist on Parcel from API level 29.
     */
    public SubjectItem(Parcel in) {
        nodeId = in.readLong();
        parentId = in.readLong();
        nodeTitle = in.readString();
        numberOfBooks = in.readInt();
        hasChildren = in.readByte() != 0;
        levelNumber = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor exactly; a new field has to be
        // added at the same position in both.
        dest.writeLong(nodeId);
        dest.writeLong(parentId);
        dest.writeString(nodeTitle);
        dest.writeInt(numberOfBooks);
        dest.writeByte((byte) (hasChildren ? 1 : 0));
        dest.writeInt(levelNumber);
    }

    /**
     * Android requires this static field named CREATOR to rebuild single items and arrays from a
     * Parcel; readParcelable calls such as the one in SubjectWrapper depend on it.
     */
    public static final Creator<SubjectItem> CREATOR = new Creator<SubjectItem>() {
        @Override
        public SubjectItem createFromParcel(Parcel in) {
            return new SubjectItem(in);
        }

        @Override
        public SubjectItem[] newArray(int size) {
            return new SubjectItem[size];
        }
    };
}
