/*
 * Stand-in for the library's servers (see LibraryServer): its data set, read from the JSON files
 * in stubs/server/data (books with volumes, sections, pages and tables of contents; creators,
 * publishers, subjects, libraries and dictionary words; users and charge packages; site pages,
 * Quran verses and app versions), with the indexes the handlers look things up in.
 */
package stubs.server;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {

    static final class Book {
        int id;
        String title;
        List<CreatorRef> creators;
        int publisher;
        int year;
        String calendar;
        String language;
        List<Integer> subjects;
        String congressCode;
        int addedDaysAgo;
        int visits;
        boolean text;
        boolean image;
        boolean textDownload;
        boolean imageDownload;
        List<Volume> volumes;

        Volume volume(int number) {
            for (Volume volume : volumes) {
                if (volume.number == number) {
                    return volume;
                }
            }
            return null;
        }

        int pageCount() {
            int count = 0;
            for (Volume volume : volumes) {
                count += volume.pages.size();
            }
            return count;
        }

        List<Page> pages() {
            List<Page> pages = new ArrayList<>();
            for (Volume volume : volumes) {
                pages.addAll(volume.pages);
            }
            return pages;
        }

        String cover() {
            return "/file/cover/" + id + ".png";
        }
    }

    static final class CreatorRef {
        int id;
        String role;
    }

    static final class Volume {
        int number;
        List<Section> sections;
        List<Page> pages;
        List<TocEntry> toc;

        Page page(int number) {
            for (Page page : pages) {
                if (page.number == number) {
                    return page;
                }
            }
            return null;
        }

        Section sectionOf(int page) {
            for (Section section : sections) {
                if (page >= section.start && page <= section.end) {
                    return section;
                }
            }
            return sections.get(0);
        }
    }

    static final class Section {
        int number;
        String title;
        int start;
        int end;
    }

    static final class Page {
        int number;
        List<String> paragraphs;
        List<String> footnotes;
        transient Book book;
        transient Volume volume;
        transient Section section;
        transient String plain;
        transient List<Text.Token> tokens;

        String link(String origin) {
            return origin + "/view/" + book.id + "?pageNumber=" + number + "&volumeNumber=" + volume.number
                    + "&sectionNumber=" + section.number;
        }
    }

    static final class TocEntry {
        String title;
        int page;
        List<TocEntry> children;
        transient long id;
        transient long parentId;
        transient int level;
        transient Volume volume;
    }

    static final class Creator {
        int id;
        String name;
        int century;
    }

    static final class Publisher {
        int id;
        String name;
        String place;
    }

    static final class Subject {
        int id;
        String title;
        List<Subject> children;
        transient Subject parent;
        transient int level;
    }

    static final class Library {
        int id;
        String title;
        String about;
        List<Integer> books;
    }

    static final class Word {
        String id;
        String word;
        List<String> forms;
        String root;
        List<Meaning> meanings;
    }

    static final class Meaning {
        int book;
        int volume;
        int section;
        int page;
        String type;
        String parent;
        String text;
    }

    static final class Root {
        String id;
        String title;
        String description;
    }

    static final class User {
        String name;
        String password;
        String sub;
        String givenName;
        String familyName;
        String email;
        String phone;
        String gender;
        String picture;
        int freeStudyDays;
        List<Owned> packages;
    }

    static final class Owned {
        @SerializedName("package")
        int packageId;
        int purchasedDaysAgo;
    }

    static final class Package {
        int id;
        int type;
        String title;
        String description;
        int price;
        int discountPercent;
        int stock;
        int studyPages;
        int htmlDownloadPages;
        int pdfDownloadPages;
        int minHtmlDownload;
        int minPdfDownload;
        int validityDays;

        int finalPrice() {
            return price * (100 - discountPercent) / 100;
        }
    }

    static final class SitePage {
        String title;
        List<String> body;
    }

    static final class Ayah {
        int sooreh;
        int ayeh;
        String soorehTitle;
        String text;
    }

    static final class App {
        String id;
        int storeId;
        String title;
        String website;
        List<String> markets;
        List<Version> versions;
    }

    static final class Version {
        int code;
        String name;
        int minSdk;
        boolean isForce;
        String releaseNote;
    }

    private static final class Books {
        List<Book> books;
    }

    private static final class Catalog {
        List<Creator> creators;
        List<Publisher> publishers;
        Map<String, String> languages;
        List<Subject> subjects;
        List<Library> libraries;
        Map<String, Integer> readingLog;
        List<Word> words;
        List<Root> roots;
    }

    private static final class Accounts {
        List<User> users;
        List<Package> packages;
    }

    private static final class Site {
        Map<String, Map<String, SitePage>> pages;
        List<Ayah> ayat;
        List<App> apps;
    }

    final Map<Integer, Book> books = new LinkedHashMap<>();
    final Map<Integer, Creator> creators = new LinkedHashMap<>();
    final Map<Integer, Publisher> publishers = new LinkedHashMap<>();
    final Map<String, String> languages;
    final Map<Integer, Subject> subjects = new LinkedHashMap<>();
    final Map<Integer, Library> libraries = new LinkedHashMap<>();
    final Map<Long, TocEntry> toc = new LinkedHashMap<>();
    final Map<String, Root> roots = new LinkedHashMap<>();
    final List<Word> words;
    final Map<String, Integer> readingLog;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Integer, Package> packages = new LinkedHashMap<>();
    final Map<String, Map<String, SitePage>> pages;
    final List<Ayah> ayat;
    final List<App> apps;

    Data() {
        for (Book book : Exchange.GSON.fromJson(read("books.json"), Books.class).books) {
            books.put(book.id, book);
            long tocId = book.id * 1000L;
            for (Volume volume : book.volumes) {
                for (Page page : volume.pages) {
                    page.book = book;
                    page.volume = volume;
                    page.section = volume.sectionOf(page.number);
                    page.plain = Text.plain(String.join(" ", page.paragraphs));
                    page.tokens = Text.tokens(page.plain);
                }
                tocId = index(volume, volume.toc, 0, 1, tocId);
            }
        }
        Catalog catalog = Exchange.GSON.fromJson(read("catalog.json"), Catalog.class);
        catalog.creators.forEach(c -> creators.put(c.id, c));
        catalog.publishers.forEach(p -> publishers.put(p.id, p));
        catalog.libraries.forEach(l -> libraries.put(l.id, l));
        catalog.roots.forEach(r -> roots.put(r.id, r));
        index(catalog.subjects, null, 1);
        languages = catalog.languages;
        readingLog = catalog.readingLog;
        words = catalog.words;
        Accounts accounts = Exchange.GSON.fromJson(read("accounts.json"), Accounts.class);
        accounts.users.forEach(u -> users.put(u.name, u));
        accounts.packages.forEach(p -> packages.put(p.id, p));
        Site site = Exchange.GSON.fromJson(read("site.json"), Site.class);
        pages = site.pages;
        ayat = site.ayat;
        apps = site.apps;
    }

    /** Node ids follow the table of contents in reading order: book id times 1000 plus 1, 2, 3... */
    private long index(Volume volume, List<TocEntry> entries, long parent, int level, long next) {
        if (entries == null) {
            return next;
        }
        for (TocEntry entry : entries) {
            entry.id = ++next;
            entry.parentId = parent;
            entry.level = level;
            entry.volume = volume;
            toc.put(entry.id, entry);
            next = index(volume, entry.children, entry.id, level + 1, next);
        }
        return next;
    }

    private void index(List<Subject> list, Subject parent, int level) {
        if (list == null) {
            return;
        }
        for (Subject subject : list) {
            subject.parent = parent;
            subject.level = level;
            subjects.put(subject.id, subject);
            index(subject.children, subject, level + 1);
        }
    }

    /** The subject and every subject above it. */
    List<Subject> lineage(int subjectId) {
        List<Subject> lineage = new ArrayList<>();
        for (Subject s = subjects.get(subjectId); s != null; s = s.parent) {
            lineage.add(s);
        }
        return lineage;
    }

    /** The table-of-contents path to a page: the last entry at or before it and its parents. */
    String hierarchy(Page page) {
        TocEntry last = null;
        for (TocEntry entry : toc.values()) {
            if (entry.volume == page.volume && entry.page <= page.number) {
                last = entry;
            }
        }
        StringBuilder path = new StringBuilder();
        for (TocEntry entry = last; entry != null; entry = toc.get(entry.parentId)) {
            path.insert(0, path.length() > 0 ? entry.title + " > " : entry.title);
        }
        return path.toString();
    }

    private static String read(String name) {
        try (InputStream in = Data.class.getClassLoader().getResourceAsStream("stubs/server/data/" + name)) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return Files.readString(Path.of("stubs", "server", "data", name));
        } catch (IOException e) {
            throw new IllegalStateException("The server's data file " + name + " can't be read", e);
        }
    }
}
