/*
 * Pairs a SubjectItem with a selection flag and makes the pair Parcelable, nesting the item
 * through its own CREATOR.
 */
package org.valrito.noorlib.app.net;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectWrapper implements Parcelable {
    public SubjectItem subjectItem;

    public boolean selected = false;

    public SubjectWrapper(){

    }

    public SubjectWrapper(Parcel in) {
        // readParcelable needs SubjectItem's class loader to find its CREATOR; reads must follow
        // the write order, item first and then the flag byte.
        subjectItem = in.readParcelable(SubjectItem.class.getClassLoader());
        // The flag travels as one byte, and any nonzero value reads as true.
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(subjectItem, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<SubjectWrapper> CREATOR = new Creator<SubjectWrapper>() {
        @Override
        public SubjectWrapper createFromParcel(Parcel in) {
            return new SubjectWrapper(in);
        }

        @Override
        public SubjectWrapper[] newArray(int size) {
            return new SubjectWrapper[size];
        }
    };
}
