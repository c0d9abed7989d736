/*
 * Parcelable pair of report entries, one for the book's download status and one for the user's
 * download-credit status, filled by Gson from the condition-check answer. Both are written and
 * read in the same order, book status first.
 */
package org.valrito.noorlib.app.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ConditionReport implements Parcelable {
    @SerializedName("bookDownloadStatus")
    private ConditionReportTemplate bookDownloadStatus;
    @SerializedName("userDownloadCreditStatus")
    private ConditionReportTemplate userDownloadCreditStatus;

    /**
     * Either entry may be null: writeParcelable stores a null marker and readParcelable returns
     * null for it.
     */
    public ConditionReport(Parcel in) {
        bookDownloadStatus = in.readParcelable(ConditionReportTemplate.class.getClassLoader());
        userDownloadCreditStatus = in.readParcelable(ConditionReportTemplate.class.getClassLoader());
    }

    public static final Creator<ConditionReport> CREATOR = new Creator<ConditionReport>() {
        @Override
        public ConditionReport createFromParcel(Parcel in) {
            return new ConditionReport(in);
        }

        @Override
        public ConditionReport[] newArray(int size) {
            return new ConditionReport[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bookDownloadStatus, flags);
        dest.writeParcelable(userDownloadCreditStatus, flags);
    }
}
