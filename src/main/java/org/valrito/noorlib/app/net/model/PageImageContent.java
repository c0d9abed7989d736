/*
 * Holds one page's image payload as returned by the server, with the page's numbers, content
 * flags, a visit log id and a study-log validation. It is Parcelable for passing between Android
 * components, but only a subset of its fields crosses a Parcel. The image URL getter joins an API
 * origin to the stored relative path.
 */
package org.valrito.noorlib.app.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.app.net.StudyLogRegistrationReport;

/**
 * Image content of a page.
 */
public class PageImageContent implements Parcelable, Serializable {

    @SerializedName("pageValue")
    private String pageValue;

    @SerializedName("pageNumber")
    private int pageNumber;

    @SerializedName("sectionNumber")
    private int sectionNumber;

    @SerializedName("hasTextContent")
    private boolean hasTextContent;

    @SerializedName("hasImageContent")
    private boolean hasImageContent;

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * Kept as the server sent it; nothing in this class decodes it.
     */
    @SerializedName("base64EncodedImage")
    private String base64EncodedImage;

    @SerializedName("bookPageVisitLogId")
    private String bookPageVisitLogId;

    @SerializedName("requestedContentType")
    private String requestedContentType;

    @SerializedName("providedContentType")
    private String providedContentType;

    @SerializedName("validation")
    private StudyLogRegistrationReport.Validation validation;


    /**
     * Creates a new instance from specified parcel.
     */
    public PageImageContent(final Parcel in) {
        // Reads the same six fields in the same order that writeToParcel writes them.
        // bookPageVisitLogId, validation, base64EncodedImage and both content-type fields are not
        // parceled, so they are null on an instance rebuilt from a Parcel.
        pageNumber = in.readInt();
        sectionNumber = in.readInt();
        hasTextContent = in.readByte() != 0;
        hasImageContent = in.readByte() != 0;
        imageUrl = in.readString();
        pageValue = in.readString();
    }


    public final String getBookPageVisitLogId() {
        return bookPageVisitLogId;
    }

    /**
     * Returns the full url of image.
     */
    public final String getImageUrl() {
        // Null stays null. Otherwise the relative path is appended to the Origins.of string with
        // no separator, so "/p/9.jpg" becomes that origin plus "/p/9.jpg".
        return imageUrl == null ? null : Origins.of("https://library-api.example/presentation/api/v2") + imageUrl;
    }

    /**
     * Returns the type of provided content.
     */
    public final String getProvidedContentType() {
        return providedContentType;
    }

    /**
     * Returns the validation of the study log registration.
     */
    public final StudyLogRegistrationReport.Validation getValidation() {
        return validation;
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(pageNumber);
        dest.writeInt(sectionNumber);
        dest.writeByte((byte) (hasTextContent ? 1 : 0));
        dest.writeByte((byte) (hasImageContent ? 1 : 0));
        dest.writeString(imageUrl);
        // pageValue is written last, after imageUrl, and the Parcel constructor must read it in
        // that same position.
        dest.writeString(pageValue);
    }

    public static final Parcelable.Creator<PageImageContent> CREATOR = new Parcelable.Creator<PageImageContent>() {
        @Override
        public PageImageContent createFromParcel(final Parcel in) {
            return new PageImageContent(in);
        }

        @Override
        public PageImageContent[] newArray(final int size) {
            return new PageImageContent[size];
        }
    };
}
