/*
 * Checks that a BookMetaData parsed by Gson gives, from getSections, the sections of all its
 * volumes in one list, each tagged with its volume number and sorted by section number.
 */
package org.valrito.noorlib.app.net.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;

public class BookMetaDataTest {

    /** The reader's go-to and download screens list a book's sections across its volumes. */
    @Test
    public void sectionsOfAllVolumesAreTaggedWithTheirVolumeAndSortedBySectionNumber() {
        // Volumes are out of order, volume 1 lists its sections in reverse, and volume 3 has no
        // sections key, so the result shows sorting across and within volumes and that a volume
        // without sections adds nothing.
        String json = "{\"bookId\":7,\"bookTitle\":\"T\",\"numberOfVolumes\":2,\"volumes\":["
                + "{\"volumeNumber\":2,\"sections\":[{\"sectionNumber\":3,\"startPage\":1,\"endPage\":9}]},"
                + "{\"volumeNumber\":1,\"sections\":[{\"sectionNumber\":2,\"startPage\":5,\"endPage\":8},"
                + "{\"sectionNumber\":1,\"startPage\":1,\"endPage\":4}]},"
                + "{\"volumeNumber\":3}]}";
        BookMetaData book = new Gson().fromJson(json, BookMetaData.class);

        List<BookMetaData.Volume.Section> sections = book.getSections();

        assertEquals(3, sections.size());
        assertEquals(1, sections.get(0).getSectionNumber());
        assertEquals(1, sections.get(0).volumeNumber);
        assertEquals(2, sections.get(1).getSectionNumber());
        assertEquals(3, sections.get(2).getSectionNumber());
        assertEquals(2, sections.get(2).volumeNumber);
    }
}
