/*
 * Parcelable set of three download limits from the server, a maximum length, a minimum length and
 * the total credit, all ints. They are written and read in one fixed order: max, min, then total.
 */
package org.valrito.noorlib.app.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DownloadCondition implements Parcelable {
    @SerializedName("maxLengthCondition")
    private int maxLengthCondition;
    @SerializedName("minLengthCondition")
    private int minLengthCondition;
    @SerializedName("totalCredit")
    private int totalCredit;

    /**
     * Plain ints need no null markers; changing a field's type means changing this constructor and
     * writeToParcel together.
     */
    public DownloadCondition(Parcel in) {
        maxLengthCondition = in.readInt();
        minLengthCondition = in.readInt();
        totalCredit = in.readInt();
    }

    public static final Creator<DownloadCondition> CREATOR = new Creator<DownloadCondition>() {
        @Override
        public DownloadCondition createFromParcel(Parcel in) {
            return new DownloadCondition(in);
        }

        @Override
        public DownloadCondition[] newArray(int size) {
            return new DownloadCondition[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxLengthCondition);
        dest.writeInt(minLengthCondition);
        dest.writeInt(totalCredit);
    }
}
