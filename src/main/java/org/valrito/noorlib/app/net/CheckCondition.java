/*
 * Server answer to a download-condition check: whether downloading may go on, the server messages,
 * the credits of the user and of their organization, and a condition report. Gson fills it from
 * JSON, and Parcelable lets it be passed between components. The Parcel constructor and
 * writeToParcel must keep one field order, which differs from the declaration order. Nested credit
 * and report objects travel as Parcelables, while the messages go as a list of Serializable
 * Message items.
 */
package org.valrito.noorlib.app.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CheckCondition implements Parcelable {
    @SerializedName("downloadFileIdentifier")
    private String downloadFileIdentifier;
    @SerializedName("numberOfSelectedPages")
    private int numberOfSelectedPages;
    @SerializedName("conditionReport")
    private ConditionReport conditionReport;
    @SerializedName("numberOfEmptyPages")
    private int numberOfEmptyPages;
    @SerializedName("organizationTitle")
    private String organizationTitle;
    @SerializedName("userIsIpBase")
    private boolean userIsIpBase;
    @SerializedName("userOrganizationalCredit")
    private DownloadUserCredit userOrganizationalCredit;
    @SerializedName("userCredit")
    private DownloadUserCredit userCredit;
    @SerializedName("messages")
    private List<Message> messages;
    @SerializedName("canContinueDownload")
    private boolean canContinueDownload;

    /**
     * Reads in the order writeToParcel writes; messages travel as a list of Serializable items.
     */
    public CheckCondition(Parcel in) {
        downloadFileIdentifier = in.readString();
        numberOfSelectedPages = in.readInt();
        numberOfEmptyPages = in.readInt();
        organizationTitle = in.readString();
        // A boolean travels as one byte: any nonzero value reads as true, matching the 1 or 0
        // written below.
        userIsIpBase = in.readByte() != 0;
        // Each nested Parcelable is read with its own class loader so its CREATOR can be found; a
        // null written by writeParcelable comes back as null.
        userOrganizationalCredit = in.readParcelable(DownloadUserCredit.class.getClassLoader());
        userCredit = in.readParcelable(DownloadUserCredit.class.getClassLoader());
        conditionReport = in.readParcelable(ConditionReport.class.getClassLoader());
        // readArrayList returns an untyped ArrayList, and a null list written by writeList reads
        // back as null.
        messages = in.readArrayList(Message.class.getClassLoader());
        canContinueDownload = in.readByte() != 0;
    }

    public static final Creator<CheckCondition> CREATOR = new Creator<CheckCondition>() {
        @Override
        public CheckCondition createFromParcel(Parcel in) {
            return new CheckCondition(in);
        }

        @Override
        public CheckCondition[] newArray(int size) {
            return new CheckCondition[size];
        }
    };

    public final List<Message> getMessages() {
        return messages;
    }

    public final boolean getCanContinueDownload() {
        return this.canContinueDownload;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

        dest.writeString(downloadFileIdentifier);
        dest.writeInt(numberOfSelectedPages);
        dest.writeInt(numberOfEmptyPages);
        dest.writeString(organizationTitle);
        dest.writeByte((byte) (userIsIpBase ? 1 : 0));
        dest.writeParcelable(userOrganizationalCredit, flags);
        dest.writeParcelable(userCredit, flags);
        dest.writeParcelable(conditionReport, flags);
        // writeList stores each item through writeValue, which uses Java serialization for
        // Serializable items such as Message.
        dest.writeList(messages);
        dest.writeByte((byte) (canContinueDownload ? 1 : 0));
    }

    /**
     * One server message with a type string and its text; Gson fills both, and only getters are
     * offered.
     */
    public class Message implements Serializable {
        @SerializedName("type")
        private String type;
        @SerializedName("text")
        private String text;

        public final String getText() {
            return text;
        }

        public final String getType() {
            return type;
        }
    }

}
