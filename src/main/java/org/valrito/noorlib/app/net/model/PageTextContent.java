/*
 * Holds one page's text as returned by the server: its paragraphs and footnotes, page and section
 * numbers, content flags, a visit log id and a study-log validation. It is Parcelable, yet only
 * the page number, section number, two flags and pageValue cross a Parcel. Paragraphs, footnotes,
 * the log id and the validation are therefore absent on a rebuilt instance. Callers read
 * paragraphs and footnotes as lists of text.
 */
package org.valrito.noorlib.app.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.valrito.noorlib.app.net.StudyLogRegistrationReport;

/**
 * Text content of a page.
 */
public class PageTextContent implements Parcelable, Serializable {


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

    /**
     * The JSON key is paragList while the field is paragraphs. Gson binds by the annotation, so
     * only the annotation string must match the server's key.
     */
    @SerializedName("paragList")
    private List<Paragraph> paragraphs;

    /**
     * The element type is Object, so Gson leaves each entry in its generic map, list, string or
     * number form.
     */
    @SerializedName("taliqehList")
    private List<Object> taliqehList;

    @SerializedName("footnoteList")
    private List<Footnote> footnotes;

    @SerializedName("bookPageVisitLogId")
    private String bookPageVisitLogId;

    @SerializedName("requestedContentType")
    private String requestedContentType;

    @SerializedName("providedContentType")
    private String providedContentType;

    @SerializedName("validation")
    private StudyLogRegistrationReport.Validation validation;


    public final String getBookPageVisitLogId() {
        return bookPageVisitLogId;
    }

    public final List<Footnote> getFootnotes() {
        return footnotes;
    }

    public final int getPageNumber() {
        return pageNumber;
    }

    public final List<Paragraph> getParagraphs() {
        return paragraphs;
    }

    /**
     * Returns the type of provided content.
     */
    public final String getProvidedContentType() {
        return providedContentType;
    }

    public final int getSectionNumber() {
        return sectionNumber;
    }

    /**
     * Returns the validation of the study log registration.
     */
    public final StudyLogRegistrationReport.Validation getValidation() {
        return validation;
    }

    public final boolean hasTextContent() {
        return hasTextContent;
    }


    /**
     * Creates a new instance from specified parcel.
     */
    public PageTextContent(final Parcel in) {
        // Read order mirrors writeToParcel: page number, section number, text flag, image flag,
        // pageValue. Changing one side alone misaligns every later read.
        pageNumber = in.readInt();
        sectionNumber = in.readInt();
        hasTextContent = in.readByte() != 0;
        hasImageContent = in.readByte() != 0;
        pageValue = in.readString();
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
        dest.writeString(pageValue);
    }

    public static final Parcelable.Creator<PageTextContent> CREATOR = new Parcelable.Creator<PageTextContent>() {
        @Override
        public PageTextContent createFromParcel(final Parcel in) {
            return new PageTextContent(in);
        }

        @Override
        public PageTextContent[] newArray(final int size) {
            return new PageTextContent[size];
        }
    };


    /**
     * A footnote of the page; only its text is read back, the footnoteId staying internal.
     */
    public static class Footnote implements Serializable {

        @SerializedName("footnoteId")
        private int footnoteId;

        @SerializedName("text")
        private String text;


        public final String getText() {
            return text;
        }

    }

    public static class Paragraph implements Serializable {

        /**
         * Gson matches the key spelled paragrphId, not the field name paragraphId.
         */
        @SerializedName("paragrphId")
        private long paragraphId;

        /**
         * Stored as a long, so JSON values beyond the int range are kept without loss.
         */
        @SerializedName("paragNumber")
        private long paragNumber;

        @SerializedName("tocNumber")
        private long tocNumber;

        @SerializedName("text")
        private String text;


        public final String getText() {
            return text;
        }
    }
}
