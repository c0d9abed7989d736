/*
 * Holds a book's metadata as filled by Gson, including its volumes and the sections inside each.
 * getSections flattens that nesting into one list sorted by section number. While doing so it
 * writes each section's owning volume number into the section, so a section can be located without
 * its Volume. The cover URL joins an API origin to the relative path; the rest are direct getters.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.valrito.android.net.Origins;

public class BookMetaData implements Serializable {

    @SerializedName("bookId")
    private int bookId;

    @SerializedName("bookTitle")
    private String bookTitle;

    @SerializedName("cover")
    private String cover;

    @SerializedName("creators")
    private List<BookCreator> creators;

    @SerializedName("publishers")
    private List<BookPublisher> publishers;

    @SerializedName("publishYears")
    private List<BookPublishYear> publishYears;

    @SerializedName("subjectList")
    private List<BookSubject> subjectList;

    @SerializedName("isMultiVolume")
    private boolean multiVolume;

    @SerializedName("numberOfVolumes")
    private int numberOfVolumes;

    /**
     * Kept apart from numberOfVolumes because the JSON carries both keys; the code derives neither
     * from the other.
     */
    @SerializedName("totalVolumes")
    private int totalVolumes;

    @SerializedName("hasImageContent")
    private boolean hasImageContent;

    @SerializedName("hasTextContent")
    private boolean hasTextContent;

    @SerializedName("hasInternalImage")
    private boolean hasInternalImage;

    @SerializedName("textDownloadPermission")
    private boolean textDownloadPermission;

    @SerializedName("imageDownloadPermission")
    private boolean imageDownloadPermission;

    @SerializedName("congressCode")
    private String congressCode;

    @SerializedName("volumes")
    private List<Volume> volumes;


    public final int getBookId() {
        return bookId;
    }

    public final String getBookTitle() {
        return bookTitle;
    }

    public final String getCongressCode() {
        return congressCode;
    }

    public final String getCoverUrl() {
        // Null when no cover path was sent. Otherwise it returns the Origins.of string with the
        // path appended and no separator added.
        return cover == null ? null : Origins.of("https://library-api.example/presentation/api/v2") + cover;
    }

    public final List<BookCreator> getCreators() {
        return creators;
    }

    public final int getNumberOfVolumes() {
        return numberOfVolumes;
    }

    public final List<BookPublishYear> getPublishYears() {
        return publishYears;
    }

    public final List<BookPublisher> getPublishers() {
        return publishers;
    }

    /**
     * Returns the sections of all volumes, each tagged with its volume number, sorted by section number.
     */
    public final ArrayList<Volume.Section> getSections() {
        // A fresh list on each call, so adding and sorting never reorder the volumes' own lists.
        // The Section objects are shared by reference, not copied.
        final ArrayList<Volume.Section> sections = new ArrayList<>();
        if (volumes != null) {
            for (final Volume volume : volumes) {
                // A volume whose sections key was absent is skipped. A null volumes list yields an
                // empty result.
                if (volume.getSections() != null) {
                    for (final Volume.Section section : volume.getSections()) {
                        // The tag is written in place on the shared Section, so sections reached
                        // later through getVolumes also carry it. Repeated calls rewrite the same
                        // value.
                        section.volumeNumber = volume.getVolumeNumber();
                    }
                    sections.addAll(volume.getSections());
                }
            }
        }

        // Sorted by section number only, and Collections.sort is stable, so equal numbers keep
        // volume order. Example: volume 1 holds sections 3 and 1 and volume 2 holds section 2. The
        // result is 1 (vol 1), 2 (vol 2), 3 (vol 1).
        Collections.sort(sections);
        return sections;
    }

    public final List<BookSubject> getSubjectList() {
        return subjectList;
    }

    public final int getTotalVolumes() {
        return totalVolumes;
    }

    public final List<Volume> getVolumes() {
        return volumes;
    }

    public final boolean hasImageContent() {
        return hasImageContent;
    }

    public final boolean hasImageDownloadPermission() {
        return imageDownloadPermission;
    }

    public final boolean hasTextContent() {
        return hasTextContent;
    }

    public final boolean hasTextDownloadPermission() {
        return textDownloadPermission;
    }

    /**
     * Ordered by volumeNumber alone. compareTo casts its argument, so comparing against anything
     * but a Volume throws ClassCastException.
     */
    public static class Volume implements Serializable, Comparable {

        @SerializedName("volumeNumber")
        private int volumeNumber;

        @SerializedName("sections")
        private List<Section> sections;

        public final List<Section> getSections() {
            return sections;
        }

        public final int getVolumeNumber() {
            return volumeNumber;
        }

        public class Section implements Serializable, Comparable {

            @SerializedName("sectionNumber")
            private int sectionNumber;

            @SerializedName("pageCount")
            private int pageCount;

            @SerializedName("startPage")
            private int startPage;

            @SerializedName("endPage")
            private int endPage;

            @SerializedName("title")
            private String title;

            /**
             * Has no annotation, so Gson would still fill it from a volumeNumber key. getSections
             * then overwrites it from the owning Volume.
             */
            public int volumeNumber;


            public final int getEndPage() {
                return endPage;
            }

            public final int getSectionNumber() {
                return sectionNumber;
            }

            public final int getStartPage() {
                return startPage;
            }

            public final String getTitle() {
                return title;
            }

            @Override
            public final int compareTo(final Object another) {
                final Section section = (Section) another;
                // A three-way comparison without subtraction, so extreme values cannot overflow.
                // For example, 5 vs 2 gives 1 and 2 vs 5 gives -1.
                return sectionNumber > section.sectionNumber ? 1 : sectionNumber < section.sectionNumber ? -1 : 0;
            }
        }

        @Override
        public final int compareTo(final Object another) {
            final Volume volume = (Volume) another;
            return volumeNumber > volume.volumeNumber ? 1 : volumeNumber < volume.volumeNumber ? -1 : 0;
        }
    }

}
