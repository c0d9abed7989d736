/*
 * One report entry, a numeric type and a list of message strings, mapped by Gson and passed
 * through a Parcel. The int is written first and the string list second, and the constructor reads
 * them back in that order.
 */
package org.valrito.noorlib.app.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConditionReportTemplate implements Parcelable {
    @SerializedName("type")
    private int type;
    @SerializedName("messageList")
    private List<String> messageList;

    public ConditionReportTemplate(Parcel in) {
        type = in.readInt();
        // createStringArrayList pairs with writeStringList and returns null when a null list was
        // written.
        messageList = in.createStringArrayList();
    }

    public static final Creator<ConditionReportTemplate> CREATOR = new Creator<ConditionReportTemplate>() {
        @Override
        public ConditionReportTemplate createFromParcel(Parcel in) {
            return new ConditionReportTemplate(in);
        }

        @Override
        public ConditionReportTemplate[] newArray(int size) {
            return new ConditionReportTemplate[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeStringList(messageList);
    }
}
