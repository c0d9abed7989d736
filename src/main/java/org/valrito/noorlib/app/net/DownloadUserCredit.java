/*
 * Parcelable pair of download limits, one for HTML and one for PDF, each a DownloadCondition.
 * CheckCondition carries one for the user's own credit and one for the organizational credit; it
 * is written and read HTML first, then PDF.
 */
package org.valrito.noorlib.app.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DownloadUserCredit implements Parcelable {
    @SerializedName("downloadHtml")
    private DownloadCondition downloadHtml;
    @SerializedName("downloadPdf")
    private DownloadCondition downloadPdf;

    public DownloadUserCredit(Parcel in) {
        // Each read uses DownloadCondition's class loader so its CREATOR resolves; a null written
        // on the other side reads back as null.
        downloadHtml = in.readParcelable(DownloadCondition.class.getClassLoader());
        downloadPdf = in.readParcelable(DownloadCondition.class.getClassLoader());
    }

    public static final Creator<DownloadUserCredit> CREATOR = new Creator<DownloadUserCredit>() {
        @Override
        public DownloadUserCredit createFromParcel(Parcel in) {
            return new DownloadUserCredit(in);
        }

        @Override
        public DownloadUserCredit[] newArray(int size) {
            return new DownloadUserCredit[size];
        }
    };


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(downloadHtml, flags);
        dest.writeParcelable(downloadPdf, flags);
    }
}
