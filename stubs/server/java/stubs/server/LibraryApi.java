/*
 * Stand-in for the library's REST API (see LibraryServer): every path of the app's WebApi under
 * /presentation/api/v2/ plus the dictionary search, answered in the app's DataResult envelope and
 * computed from the data set and the per-user state.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import stubs.server.Data.Book;
import stubs.server.Data.Page;
import stubs.server.Exchange.Failure;
import stubs.server.LibraryServer.Errors;
import stubs.server.Store.Account;

import static stubs.server.Exchange.object;

final class LibraryApi {

    static final String API = "/presentation/api/v2/";
    private static final String[] BOOK_FACETS = {"sp.congress_ids", "book_publisher", "book_language", "book_content"};

    private final Data data;
    private final Store store;
    private final SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    LibraryApi(LibraryServer server) {
        data = server.data;
        store = server.store;
        post(server, "search/generalSearchPhrase", this::searchContent);
        post(server, "search/bookSearchPhrasePageList", this::searchBook);
        post(server, "search/pageSearchPhrase", this::searchPage);
        post(server, "library/getLibraryBookList", this::searchTitles);
        post(server, "author/getAuthorList", this::searchAuthors);
        post(server, "author/getAuthorBookList", this::authorBooks);
        post(server, "autocomplete/bookgroup", this::autoCompleteTitle);
        post(server, "autocomplete/creator", this::autoCompleteCreator);
        post(server, "textmining/textsimilarity", this::textSimilarity);
        post(server, "image/similarImageFinder", this::findSimilarImage);
        get(server, "image/getResult", this::imageResult);
        post(server, "book/getGeneralBookInfo", this::bookInfo);
        get(server, "book/getBookTOC", this::toc);
        post(server, "book/getBookPageContent", this::pageContent);
        get(server, "book/getSubjectTree", this::subjectTree);
        post(server, "book/getNewestBookList", this::newestBooks);
        post(server, "book/getClientLastVisitedBookList", this::lastVisited);
        post(server, "book/insertClientBookVisitLog", this::visitBook);
        post(server, "special/getList", this::libraries);
        post(server, "special/getBookList", this::libraryBooks);
        post(server, "user/registerUserStudyLog", this::registerStudyLog);
        post(server, "user/register-push-token", this::registerPushToken);
        post(server, "user/getRemainedCredit", this::remainCredit);
        get(server, "user/getClientOwnedChargePackageList", this::ownedPackages);
        get(server, "user/getClientOwnedChargePackageDetail", this::ownedPackageDetail);
        get(server, "user/getUserDownloadRequestList", this::downloadRequests);
        post(server, "user/getdownloadlistbasedonbook", this::downloadsOfBook);
        post(server, "download/checkStatus", this::checkDownload);
        post(server, "download/registerRequest", this::registerDownload);
        get(server, "sales/getChargePacketList", this::chargePackets);
        post(server, "adjustment/getMobileAppServiceAdjustment", this::readingLogConfig);
        server.route("POST", "/api/sideService/searchInDictionary", Errors.DATA_RESULT, this::dictionary);
    }

    private static void post(LibraryServer server, String path, LibraryServer.Handler handler) {
        server.route("POST", API + path, Errors.DATA_RESULT, handler);
    }

    private static void get(LibraryServer server, String path, LibraryServer.Handler handler) {
        server.route("GET", API + path, Errors.DATA_RESULT, handler);
    }

    // ---- envelope, users, paging

    private static void ok(Exchange ex, Object data, int total) throws IOException {
        ex.json(200, object("StatusCode", 200, "IsSuccess", true, "Message", "", "Data", data, "TotalCount", total));
    }

    /** The DataResultList shape: Data holds resultList and resultListTotalCount. */
    private static void okList(Exchange ex, List<?> page, int total) throws IOException {
        ok(ex, object("resultList", page, "resultListTotalCount", total), total);
    }

    private Account user(Exchange ex) {
        Account account = store.bearer(ex.header("Authorization"));
        if (account == null) {
            throw new Failure(401, "Sign in first: this request needs a valid access token");
        }
        return account;
    }

    private Book book(int id) {
        Book book = data.books.get(id);
        if (book == null) {
            throw new Failure(404, "No book " + id);
        }
        return book;
    }

    private static <T> List<T> slice(List<T> all, int offset, int limit) {
        if (offset >= all.size() || offset < 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(offset, limit <= 0 ? all.size() : Math.min(all.size(), offset + limit)));
    }

    /** Offset and size of a JSON request's page: page_number (from 1) and page_size or limit, or offset. */
    private static int[] paging(Exchange ex, int size) {
        int pageSize = ex.integer("page_size", ex.integer("limit", size));
        pageSize = pageSize > 0 ? pageSize : size;
        int offset = ex.integer("offset", 0);
        if (offset <= 0) {
            offset = (Math.max(1, ex.integer("page_number", 1)) - 1) * pageSize;
        }
        return new int[]{offset, pageSize};
    }

    private String date(Date date) {
        return date == null ? null : dates.format(date);
    }

    // ---- books as the models read them

    private List<Object> creatorsShort(Book book) {
        List<Object> list = new ArrayList<>();
        for (Data.CreatorRef ref : book.creators) {
            list.add(object("id", ref.id, "creatorId", ref.id, "name", data.creators.get(ref.id).name, "role", ref.role,
                    "isMain", list.isEmpty()));
        }
        return list;
    }

    private List<Object> creatorsLong(Book book) {
        List<Object> list = new ArrayList<>();
        for (Data.CreatorRef ref : book.creators) {
            list.add(object("creatorId", ref.id, "creatorFullName", data.creators.get(ref.id).name, "creatorRoleTitle", ref.role));
        }
        return list;
    }

    /** A book in a result list: LibraryBookResult.Book, ContentSearchResult.Book and the search items. */
    private Map<String, Object> card(Book book) {
        return object("bookId", book.id, "id", book.id, "title", book.title, "name", book.title, "thumbnailUrl", book.cover(),
                "cover", book.cover(), "creatorList", creatorsShort(book), "creators", creatorsShort(book),
                "hasImageContent", book.image, "hasImageDownloadPermission", book.imageDownload, "hasTextContent", book.text,
                "hasTextDownloadPermission", book.textDownload, "numberOfVolumes", book.volumes.size(),
                "isMultiVolume", book.volumes.size() > 1, "languages", List.of(book.language), "type", "book");
    }

    /** BookBigDetails. */
    private Map<String, Object> details(Book book) {
        Data.Publisher publisher = data.publishers.get(book.publisher);
        List<Object> subjects = new ArrayList<>();
        for (int id : book.subjects) {
            subjects.add(object("subjectId", id, "title", data.subjects.get(id).title));
        }
        return object("bookId", book.id, "bookTitle", book.title, "cover", book.cover(), "creators", creatorsLong(book),
                "publishers", List.of(object("publisherId", publisher.id, "publisherName", publisher.name,
                        "publishPlace", publisher.place)),
                "publishYears", List.of(object("year", book.year, "calendarType", book.calendar,
                        "calendarTitle", book.calendar.equals("ghamari") ? "قمری" : "شمسی")),
                "subjectList", subjects, "languageList", List.of(data.languages.get(book.language)),
                "isMultiVolume", book.volumes.size() > 1, "numberOfVolumes", book.volumes.size(), "pageCount", book.pageCount(),
                "hasImageContent", book.image, "hasTextContent", book.text, "publishPlace", publisher.place,
                "visitCount", book.visits);
    }

    private Map<String, Object> metaData(Book book) {
        Map<String, Object> meta = details(book);
        List<Object> volumes = new ArrayList<>();
        for (Data.Volume volume : book.volumes) {
            List<Object> sections = new ArrayList<>();
            for (Data.Section section : volume.sections) {
                sections.add(object("sectionNumber", section.number, "pageCount", section.end - section.start + 1,
                        "startPage", section.start, "endPage", section.end, "title", section.title));
            }
            volumes.add(object("volumeNumber", volume.number, "sections", sections));
        }
        meta.putAll(object("totalVolumes", book.volumes.size(), "hasInternalImage", false,
                "textDownloadPermission", book.text && book.textDownload,
                "imageDownloadPermission", book.image && book.imageDownload, "congressCode", book.congressCode,
                "volumes", volumes));
        return meta;
    }

    // ---- facets

    private List<String> bookValues(Book book, String group) {
        List<String> values = new ArrayList<>();
        switch (group) {
            case "sp.congress_ids":
                for (int id : book.subjects) {
                    for (Data.Subject subject : data.lineage(id)) {
                        if (subject.level > 1 && !values.contains(String.valueOf(subject.id))) {
                            values.add(String.valueOf(subject.id));
                        }
                    }
                }
                break;
            case "book_publisher":
                values.add(String.valueOf(book.publisher));
                break;
            case "book_language":
                values.add(book.language);
                break;
            default:
                if (book.text) {
                    values.add("text");
                }
                if (book.image) {
                    values.add("image");
                }
        }
        return values;
    }

    private String bookValueTitle(String group, String value) {
        switch (group) {
            case "sp.congress_ids":
                Data.Subject subject = data.subjects.get(Integer.parseInt(value));
                return subject == null ? value : subject.title;
            case "book_publisher":
                Data.Publisher publisher = data.publishers.get(Integer.parseInt(value));
                return publisher == null ? value : publisher.name;
            case "book_language":
                return data.languages.getOrDefault(value, value);
            default:
                return value.equals("text") ? "متن" : value.equals("image") ? "تصویر" : value;
        }
    }

    private static String groupTitle(String group) {
        switch (group) {
            case "sp.congress_ids": return "موضوع";
            case "book_publisher": return "ناشر";
            case "book_language": return "زبان";
            case "book_content": return "نوع محتوا";
            default: return "قرن وفات";
        }
    }

    /**
     * The facet values a request selects: facet_key or selectedFacetList entries ({key: group,
     * itemList: [values]}, or the app's {key: value, label: group, itemList: [value]}), else the
     * comma-separated values of each group's own field.
     */
    private static Map<String, Set<String>> selection(Exchange ex, String... groups) {
        Map<String, Set<String>> selected = new LinkedHashMap<>();
        for (String field : new String[]{"facet_key", "selectedFacetList"}) {
            JsonElement list = ex.json().get(field);
            if (list != null && list.isJsonArray()) {
                for (JsonElement entry : list.getAsJsonArray()) {
                    JsonObject facet = entry.getAsJsonObject();
                    JsonElement items = facet.get("itemList");
                    if (facet.has("key") && items != null && items.isJsonArray()) {
                        for (JsonElement item : items.getAsJsonArray()) {
                            String group = facet.has("label") && !facet.get("label").getAsString().isEmpty()
                                    ? facet.get("label").getAsString() : facet.get("key").getAsString();
                            selected.computeIfAbsent(group, k -> new LinkedHashSet<>()).add(item.getAsString());
                        }
                    }
                }
            }
        }
        if (selected.isEmpty()) {
            for (String group : groups) {
                String values = ex.string(group);
                if (values != null) {
                    for (String value : values.split(",")) {
                        if (!value.trim().isEmpty()) {
                            selected.computeIfAbsent(group, k -> new LinkedHashSet<>()).add(value.trim());
                        }
                    }
                }
            }
        }
        return selected;
    }

    private static <T> boolean passes(T item, Map<String, Set<String>> selected, String except,
                                      BiFunction<T, String, List<String>> values) {
        for (Map.Entry<String, Set<String>> entry : selected.entrySet()) {
            if (!entry.getKey().equals(except) && !entry.getValue().isEmpty()
                    && Collections.disjoint(values.apply(item, entry.getKey()), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** Each group's values with their counts among the items the other groups' selections leave. */
    private static <T> List<Object> facets(Collection<T> items, String[] groups, Map<String, Set<String>> selected,
                                           BiFunction<T, String, List<String>> values, BiFunction<String, String, String> titles) {
        List<Object> facets = new ArrayList<>();
        for (String group : groups) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (T item : items) {
                if (passes(item, selected, group, values)) {
                    for (String value : values.apply(item, group)) {
                        counts.merge(value, 1, Integer::sum);
                    }
                }
            }
            for (String value : selected.getOrDefault(group, Set.of())) {
                counts.putIfAbsent(value, 0);
            }
            List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
            entries.sort((a, b) -> b.getValue() - a.getValue());
            List<Object> itemList = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : entries) {
                itemList.add(object("key", entry.getKey(), "title", titles.apply(group, entry.getKey()),
                        "isSelected", selected.getOrDefault(group, Set.of()).contains(entry.getKey()), "count", entry.getValue()));
            }
            if (!itemList.isEmpty()) {
                facets.add(object("key", group, "title", groupTitle(group), "type", "checkbox", "itemList", itemList,
                        "itemListTotalCount", itemList.size()));
            }
        }
        return facets;
    }

    private <T> List<T> filter(Collection<T> items, Map<String, Set<String>> selected, BiFunction<T, String, List<String>> values) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (passes(item, selected, null, values)) {
                kept.add(item);
            }
        }
        return kept;
    }

    /** Books of a list page with their facets: LibraryBookResult. */
    private void bookList(Exchange ex, Collection<Book> candidates, int size) throws IOException {
        Map<String, Set<String>> selected = selection(ex, BOOK_FACETS);
        List<Book> books = filter(candidates, selected, this::bookValues);
        int[] paging = paging(ex, size);
        List<Object> page = new ArrayList<>();
        for (Book book : slice(books, paging[0], paging[1])) {
            page.add(card(book));
        }
        ok(ex, object("resultList", page, "resultListTotalCount", books.size(),
                "facetList", facets(candidates, BOOK_FACETS, selected, this::bookValues, this::bookValueTitle)), books.size());
    }

    // ---- search

    private static Text.Query query(Exchange ex, String value, boolean required) {
        Text.Query query = new Text.Query(value);
        if (required && query.isEmpty()) {
            throw new Failure(400, "The query is empty");
        }
        return query;
    }

    /** The pages of the book that match the query, with the hit positions of each. */
    private static Map<Page, List<Integer>> matches(Book book, Text.Query query) {
        Map<Page, List<Integer>> matches = new LinkedHashMap<>();
        for (Page page : book.pages()) {
            List<Integer> hits = query.hits(page.tokens);
            if (hits != null) {
                matches.put(page, hits);
            }
        }
        return matches;
    }

    private Map<String, Object> snippet(Page page, List<Integer> hits) {
        return object("pageNumber", page.number, "sectionId", page.section.number, "sectionNumber", page.section.number,
                "volumeNumber", page.volume.number, "text", Text.snippet(page.plain, page.tokens, hits),
                "hierarchyToc", data.hierarchy(page), "sectionTitle", page.section.title);
    }

    /** Content search grouped by book; the first page also lists the matching titles and authors. */
    private void searchContent(Exchange ex) throws IOException {
        Text.Query query = query(ex, ex.string("query"), true);
        Map<Book, Map<Page, List<Integer>>> found = new LinkedHashMap<>();
        for (Book book : data.books.values()) {
            Map<Page, List<Integer>> pages = book.text ? matches(book, query) : Map.of();
            if (!pages.isEmpty()) {
                found.put(book, pages);
            }
        }
        Map<String, Set<String>> selected = selection(ex, BOOK_FACETS);
        List<Book> books = filter(found.keySet(), selected, this::bookValues);
        books.sort(Comparator.comparingInt((Book b) -> -found.get(b).size()).thenComparingInt(b -> b.id));
        int[] paging = paging(ex, 20);
        List<Object> results = new ArrayList<>();
        if (paging[0] == 0) {
            List<Object> titles = new ArrayList<>();
            for (Book book : filter(data.books.values(), selected, this::bookValues)) {
                if (query.matches(book.title)) {
                    Map<String, Object> item = card(book);
                    item.put("bookId", String.valueOf(book.id));
                    titles.add(item);
                }
            }
            List<Object> authors = new ArrayList<>();
            for (Data.Creator creator : data.creators.values()) {
                if (query.matches(creator.name)) {
                    authors.add(object("id", creator.id, "name", creator.name, "title", creator.name));
                }
            }
            if (!titles.isEmpty()) {
                results.add(object("type", "special-books", "title", "کتاب‌ها", "matchListTotalCount", titles.size(),
                        "moreResultsLinkTitle", "همه کتاب‌ها", "itemList", titles));
            }
            if (!authors.isEmpty()) {
                results.add(object("type", "special-authors", "title", "پدیدآورندگان", "matchListTotalCount", authors.size(),
                        "moreResultsLinkTitle", "همه پدیدآورندگان", "itemList", authors));
            }
        }
        for (Book book : slice(books, paging[0], paging[1])) {
            Map<String, Object> item = card(book);
            List<Object> snippets = new ArrayList<>();
            for (Map.Entry<Page, List<Integer>> hit : found.get(book).entrySet()) {
                if (snippets.size() < 3) {
                    snippets.add(snippet(hit.getKey(), hit.getValue()));
                }
            }
            item.put("matchListTotalCount", found.get(book).size());
            item.put("snippetList", snippets);
            results.add(item);
        }
        ok(ex, object("resultList", results, "resultListTotalCount", books.size(),
                "facetList", facets(found.keySet(), BOOK_FACETS, selected, this::bookValues, this::bookValueTitle)), books.size());
    }

    /** Search inside one book: one result per matching page. */
    private void searchBook(Exchange ex) throws IOException {
        Book book = book(ex.requiredInteger("sp.book_id"));
        Text.Query query = query(ex, ex.string("query"), true);
        List<Object> results = new ArrayList<>();
        for (Map.Entry<Page, List<Integer>> hit : matches(book, query).entrySet()) {
            Page page = hit.getKey();
            results.add(object("bookId", book.id, "title", book.title, "sectionNumber", String.valueOf(page.section.number),
                    "snippet", snippet(page, hit.getValue()), "link", page.link(ex.origin()), "type", "book-page"));
        }
        int[] paging = paging(ex, 20);
        ok(ex, object("resultListTotalCount", results.size(), "resultList", slice(results, paging[0], paging[1])),
                results.size());
    }

    /** The words of one page that match the query, for the reader's highlights. */
    private void searchPage(Exchange ex) throws IOException {
        Book book = book(ex.requiredInteger("sp.book_id"));
        Data.Volume volume = book.volume(ex.integer("sp.volume", 1));
        Page page = volume == null ? null : volume.page(ex.requiredInteger("sp.page"));
        if (page == null) {
            throw new Failure(404, "No such page in book " + book.id);
        }
        Text.Query query = query(ex, ex.string("query"), true);
        List<Integer> hits = query.hits(page.tokens);
        Set<String> words = new LinkedHashSet<>();
        for (int i : hits == null ? List.<Integer>of() : hits) {
            words.add(page.plain.substring(page.tokens.get(i).start, page.tokens.get(i).end));
        }
        ok(ex, object("resultList", List.of(object("bookId", book.id, "sectionId", page.section.number,
                "pageNumber", page.number, "xml", String.join("\n", page.paragraphs), "words", new ArrayList<>(words),
                "statusCode", 200))), 1);
    }

    /** Book titles by query, subject (sp.congress_ids) and the other facets. */
    private void searchTitles(Exchange ex) throws IOException {
        Text.Query query = query(ex, ex.string("query"), false);
        List<Book> candidates = new ArrayList<>();
        for (Book book : data.books.values()) {
            if (query.matches(book.title)) {
                candidates.add(book);
            }
        }
        bookList(ex, candidates, 20);
    }

    private List<String> creatorValues(Data.Creator creator, String group) {
        return List.of(String.valueOf(creator.century));
    }

    private List<Book> booksOf(int creatorId) {
        List<Book> books = new ArrayList<>();
        for (Book book : data.books.values()) {
            for (Data.CreatorRef ref : book.creators) {
                if (ref.id == creatorId && !books.contains(book)) {
                    books.add(book);
                }
            }
        }
        return books;
    }

    private void searchAuthors(Exchange ex) throws IOException {
        Text.Query query = query(ex, ex.string("query"), false);
        List<Data.Creator> candidates = new ArrayList<>();
        for (Data.Creator creator : data.creators.values()) {
            if (query.matches(creator.name)) {
                candidates.add(creator);
            }
        }
        String[] groups = {"creator_century"};
        Map<String, Set<String>> selected = selection(ex, groups);
        List<Data.Creator> creators = filter(candidates, selected, this::creatorValues);
        int[] paging = paging(ex, 20);
        List<Object> page = new ArrayList<>();
        for (Data.Creator creator : slice(creators, paging[0], paging[1])) {
            page.add(object("creatorId", creator.id, "title", creator.name, "booksCount", booksOf(creator.id).size()));
        }
        ok(ex, object("resultList", page, "facetList", facets(candidates, groups, selected, this::creatorValues,
                (group, value) -> "قرن " + value)), creators.size());
    }

    private void authorBooks(Exchange ex) throws IOException {
        int creatorId = ex.requiredInteger("sp.creator_id");
        if (!data.creators.containsKey(creatorId)) {
            throw new Failure(404, "No creator " + creatorId);
        }
        Text.Query query = query(ex, ex.string("query"), false);
        List<Book> books = new ArrayList<>();
        for (Book book : booksOf(creatorId)) {
            if (query.matches(book.title)) {
                books.add(book);
            }
        }
        bookList(ex, books, 20);
    }

    /** Suggestions: every query word starts a word of the text. */
    private static boolean prefixes(String query, String text) {
        List<Text.Token> words = Text.tokens(text);
        for (Text.Token term : Text.tokens(query)) {
            boolean found = false;
            for (Text.Token word : words) {
                found |= word.norm.startsWith(term.norm) || word.norm.startsWith("ال" + term.norm);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private void autoCompleteTitle(Exchange ex) throws IOException {
        String query = ex.required("query");
        List<Object> titles = new ArrayList<>();
        for (Book book : data.books.values()) {
            if (prefixes(query, book.title)) {
                titles.add(object("title", book.title));
            }
        }
        okList(ex, slice(titles, 0, 10), titles.size());
    }

    private void autoCompleteCreator(Exchange ex) throws IOException {
        String query = ex.required("query");
        List<Object> creators = new ArrayList<>();
        for (Data.Creator creator : data.creators.values()) {
            if (prefixes(query, creator.name)) {
                creators.add(object("creatorId", creator.id, "fullName", creator.name));
            }
        }
        okList(ex, slice(creators, 0, 10), creators.size());
    }

    /** Paragraphs of the text books most like the query, by cosine similarity of their words. */
    private void textSimilarity(Exchange ex) throws IOException {
        String query = ex.required("query");
        List<Map<String, Object>> results = new ArrayList<>();
        for (Book book : data.books.values()) {
            if (!book.text) {
                continue;
            }
            for (Page page : book.pages()) {
                for (int i = 0; i < page.paragraphs.size(); i++) {
                    String paragraph = Text.plain(page.paragraphs.get(i));
                    double score = Text.similarity(query, paragraph);
                    if (score >= 0.15) {
                        int id = book.id * 100000 + page.volume.number * 10000 + page.number * 100 + i;
                        results.add(object("bookId", book.id, "sectionId", page.section.number, "paragId", id,
                                "pageNumber", page.number, "bookTitle", book.title, "sectionTitle", page.section.title,
                                "paragPlainText", paragraph, "volumeNumber", page.volume.number,
                                "creatorGhamariCentury", data.creators.get(book.creators.get(0).id).century,
                                "internalId", id, "score", (float) score));
                    }
                }
            }
        }
        results.sort((a, b) -> Float.compare((float) b.get("score"), (float) a.get("score")));
        ok(ex, slice(results, 0, 20), Math.min(20, results.size()));
    }

    /**
     * The stand-in OCR reads the text a page image carries (the images this server serves carry
     * their page's text) and finds the pages whose text is like it. An image without text gives
     * id 0, no request.
     */
    private void findSimilarImage(Exchange ex) throws IOException {
        byte[] image = ex.part("file");
        if (image == null || image.length == 0) {
            throw new Failure(400, "The multipart field file with the image is required");
        }
        String text = Png.text(image);
        if (text == null || Text.tokens(text).isEmpty()) {
            ok(ex, object("id", 0), 0);
            return;
        }
        Store.Ocr ocr = new Store.Ocr();
        ocr.id = store.nextId();
        ocr.text = text;
        Map<Page, Double> scores = new LinkedHashMap<>();
        for (Book book : data.books.values()) {
            for (Page page : book.pages()) {
                double score = Text.similarity(text, page.plain);
                if (score >= 0.2) {
                    scores.put(page, score);
                }
            }
        }
        ocr.pages.addAll(scores.keySet());
        ocr.pages.sort((a, b) -> Double.compare(scores.get(b), scores.get(a)));
        store.ocr.put(ocr.id, ocr);
        ok(ex, object("id", ocr.id), 1);
    }

    private void imageResult(Exchange ex) throws IOException {
        ex.required("requestId");
        long id = ex.intParam("requestId", 0);
        Store.Ocr ocr = store.ocr.get(id);
        if (ocr == null) {
            throw new Failure(404, "No image search " + id);
        }
        Set<String> words = new HashSet<>();
        for (Text.Token token : Text.tokens(ocr.text)) {
            if (!Text.stopWord(token.norm)) {
                words.add(token.norm);
            }
        }
        Map<Book, List<Object>> byBook = new LinkedHashMap<>();
        for (Page page : ocr.pages) {
            List<Integer> hits = new ArrayList<>();
            for (int i = 0; i < page.tokens.size(); i++) {
                if (words.contains(page.tokens.get(i).norm)) {
                    hits.add(i);
                }
            }
            byBook.computeIfAbsent(page.book, b -> new ArrayList<>()).add(object("text",
                    Text.snippet(page.plain, page.tokens, hits), "linkTitle", "جلد " + page.volume.number + " صفحه " + page.number,
                    "linkTargetUrl", page.link(ex.origin()), "page", page.number, "section", page.section.number));
        }
        List<Object> results = new ArrayList<>();
        for (Map.Entry<Book, List<Object>> entry : byBook.entrySet()) {
            results.add(object("title", entry.getKey().title, "bookId", String.valueOf(entry.getKey().id),
                    "link", ex.origin() + "/view/" + entry.getKey().id, "snippetList", entry.getValue()));
        }
        int size = Math.max(1, ex.intParam("pageSize", 20));
        ok(ex, slice(results, (Math.max(1, ex.intParam("pageNumber", 1)) - 1) * size, size), results.size());
    }

    // ---- books

    private void bookInfo(Exchange ex) throws IOException {
        ok(ex, metaData(book(ex.requiredInteger("bookId"))), 1);
    }

    private Map<String, Object> tocNode(Data.TocEntry entry, int bookId) {
        return object("nodeId", entry.id, "parentId", entry.parentId, "bookId", bookId, "nodeTitle", entry.title,
                "pageNumber", entry.page, "section", entry.volume.sectionOf(entry.page).number, "levelNumber", entry.level,
                "volumeNumber", entry.volume.number, "hasChildren", entry.children != null && !entry.children.isEmpty());
    }

    /** One level of a book's table of contents: its top entries, or a node's children. */
    private void toc(Exchange ex) throws IOException {
        ex.required("bookId");
        Book book = book(ex.intParam("bookId", 0));
        long parent = ex.intParam("parentNodeId", 0);
        Data.TocEntry parentEntry = data.toc.get(parent);
        if (parent != 0 && (parentEntry == null || parent / 1000 != book.id)) {
            throw new Failure(404, "No node " + parent + " in book " + book.id);
        }
        List<Object> nodes = new ArrayList<>();
        for (Data.TocEntry entry : data.toc.values()) {
            if (entry.parentId == parent && entry.id / 1000 == book.id) {
                nodes.add(tocNode(entry, book.id));
            }
        }
        ok(ex, slice(nodes, ex.intParam("offset", 0), ex.intParam("limit", 0)), nodes.size());
    }

    /**
     * One page as text (viewType html) or image (pdf); a book without that content answers in the
     * other. A user who may not study (no free period, no study credit) gets the reason instead.
     */
    private void pageContent(Exchange ex) throws IOException {
        Account account = user(ex);
        Book book = book(ex.requiredInteger("bookId"));
        Data.Volume volume = book.volume(ex.integer("volumeNumber", 1));
        Page page = volume == null ? null : volume.page(ex.requiredInteger("pageNumber"));
        if (page == null) {
            throw new Failure(404, "No such page in book " + book.id);
        }
        String viewType = ex.string("viewType");
        if (!"html".equals(viewType) && !"pdf".equals(viewType)) {
            throw new Failure(400, "viewType must be html or pdf");
        }
        boolean image = viewType.equals("pdf") ? book.image : !book.text;
        Map<String, Object> content = object("pageValue", String.valueOf(page.number), "pageNumber", page.number,
                "sectionNumber", page.section.number, "hasTextContent", book.text, "hasImageContent", book.image,
                "requestedContentType", viewType.equals("pdf") ? "image" : "text", "providedContentType", image ? "image" : "text");
        long now = System.currentTimeMillis();
        if (!account.canStudy(now)) {
            content.put("validation", object("code", 2, "message", "اعتبار مطالعه شما به پایان رسیده است. برای خواندن این صفحه اعتبار بخرید."));
        } else {
            String visit = "pv-" + store.nextId();
            store.pageVisits.put(visit, new Store.PageVisit(visit, account, page, image ? "image" : "text"));
            content.put("bookPageVisitLogId", visit);
            if (image) {
                content.put("imageUrl", "/file/page/" + book.id + "/" + volume.number + "/" + page.number + ".png");
            } else {
                List<Object> paragraphs = new ArrayList<>();
                for (int i = 0; i < page.paragraphs.size(); i++) {
                    paragraphs.add(object("paragrphId", book.id * 100000L + volume.number * 10000L + page.number * 100L + i,
                            "paragNumber", i + 1, "tocNumber", page.section.number, "text", page.paragraphs.get(i)));
                }
                List<Object> footnotes = new ArrayList<>();
                for (String footnote : page.footnotes == null ? List.<String>of() : page.footnotes) {
                    footnotes.add(object("footnoteId", footnotes.size() + 1, "text", footnote));
                }
                content.putAll(object("paragList", paragraphs, "footnoteList", footnotes, "taliqehList", List.of()));
            }
        }
        ok(ex, List.of(content), 1);
    }

    private int booksUnder(int subjectId) {
        int count = 0;
        for (Book book : data.books.values()) {
            boolean under = false;
            for (int id : book.subjects) {
                for (Data.Subject subject : data.lineage(id)) {
                    under |= subject.id == subjectId;
                }
            }
            count += under ? 1 : 0;
        }
        return count;
    }

    /** The whole subject tree as a flat list, or the children of parentNodeId. */
    private void subjectTree(Exchange ex) throws IOException {
        String parentParam = ex.param("parentNodeId");
        int parent = parentParam == null || parentParam.isEmpty() ? 0 : ex.intParam("parentNodeId", 0);
        if (parent != 0 && !data.subjects.containsKey(parent)) {
            throw new Failure(404, "No subject " + parent);
        }
        List<Object> nodes = new ArrayList<>();
        for (Data.Subject subject : data.subjects.values()) {
            if (parent == 0 || subject.parent != null && subject.parent.id == parent) {
                nodes.add(object("nodeId", subject.id, "parentId", subject.parent == null ? 0 : subject.parent.id,
                        "nodeTitle", subject.title, "numberOfBooks", booksUnder(subject.id),
                        "hasChildren", subject.children != null && !subject.children.isEmpty(), "levelNumber", subject.level));
            }
        }
        ok(ex, object("subjectTree", nodes), nodes.size());
    }

    private void newestBooks(Exchange ex) throws IOException {
        List<Book> books = new ArrayList<>(data.books.values());
        books.sort(Comparator.comparingInt(b -> b.addedDaysAgo));
        List<Object> list = new ArrayList<>();
        for (Book book : slice(books, ex.integer("offset", 0), ex.integer("limit", 0))) {
            list.add(details(book));
        }
        ok(ex, list, books.size());
    }

    /** The user's visited books, latest first, as BookBigDetails with the VisitedBook fields. */
    private void lastVisited(Exchange ex) throws IOException {
        Account account = user(ex);
        List<Map.Entry<Integer, Store.Visit>> visits = new ArrayList<>(account.visits.entrySet());
        visits.sort((a, b) -> b.getValue().time.compareTo(a.getValue().time));
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Store.Visit> visit : slice(visits, ex.integer("offset", 0), ex.integer("limit", 0))) {
            Book book = data.books.get(visit.getKey());
            Map<String, Object> item = details(book);
            item.putAll(object("bookGroupId", book.id, "bookGroupTitle", book.title, "smallCoverImageUrl", book.cover(),
                    "largeCoverImageUrl", book.cover(), "creatorList", creatorsLong(book), "publisherId", book.publisher,
                    "publisherName", data.publishers.get(book.publisher).name, "publishYear", String.valueOf(book.year),
                    "volumeNumber", visit.getValue().volume, "numberOfVolumesUploaded", book.volumes.size(),
                    "hasTextContentDownloadPermission", book.textDownload, "hasImageContentDownloadPermission", book.imageDownload,
                    "visitDate", date(visit.getValue().time), "lastPageVisitedInfo", object("bookId", book.id,
                            "sectionId", visit.getValue().section, "pageNumber", visit.getValue().page)));
            list.add(item);
        }
        ok(ex, list, visits.size());
    }

    private void visitBook(Exchange ex) throws IOException {
        Account account = user(ex);
        Book book = book(ex.requiredInteger("bookId"));
        Data.Volume volume = book.volume(ex.integer("volumeNumber", 1));
        if (volume == null) {
            throw new Failure(400, "Book " + book.id + " has no volume " + ex.integer("volumeNumber", 1));
        }
        Store.Visit visit = account.visits.remove(book.id);
        if (visit == null || visit.volume != volume.number) {
            visit = new Store.Visit();
            visit.volume = volume.number;
            visit.section = volume.sections.get(0).number;
            visit.page = volume.sections.get(0).start;
        }
        visit.time = new Date();
        account.visits.put(book.id, visit);
        ok(ex, "bv-" + store.nextId(), 1);
    }

    private Map<String, Object> library(Data.Library library) {
        return object("specialId", library.id, "specialTitle", library.title,
                "specialTitleImageUrl", "/file/special/" + library.id + ".png",
                "specialAboutImageUrl", "/file/special/" + library.id + ".png",
                "specialBookCount", library.books.size(), "specialAboutText", library.about);
    }

    private void libraries(Exchange ex) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Data.Library library : data.libraries.values()) {
            list.add(library(library));
        }
        ok(ex, slice(list, ex.integer("offset", 0), ex.integer("limit", 0)), list.size());
    }

    private void libraryBooks(Exchange ex) throws IOException {
        int id = ex.requiredInteger("specialId");
        Data.Library library = data.libraries.get(id);
        if (library == null) {
            throw new Failure(404, "No library " + id);
        }
        Text.Query query = query(ex, ex.string("query"), false);
        List<Book> books = new ArrayList<>();
        for (int bookId : library.books) {
            if (query.matches(data.books.get(bookId).title)) {
                books.add(data.books.get(bookId));
            }
        }
        bookList(ex, books, 20);
    }

    // ---- the user's reading, credit and downloads

    private void registerStudyLog(Exchange ex) throws IOException {
        Account account = user(ex);
        JsonElement pages = ex.json().get("studiedPages");
        if (pages == null || !pages.isJsonArray()) {
            throw new Failure(400, "studiedPages must be a list of study logs");
        }
        long now = System.currentTimeMillis();
        List<Object> reports = new ArrayList<>();
        for (JsonElement element : pages.getAsJsonArray()) {
            JsonObject log = element.getAsJsonObject();
            String id = log.has("bookPageVisitLogId") && !log.get("bookPageVisitLogId").isJsonNull()
                    ? log.get("bookPageVisitLogId").getAsString() : "";
            Store.PageVisit visit = store.pageVisits.get(id);
            int code;
            String message;
            if (visit == null || visit.account != account) {
                code = 5;
                message = "این صفحه برای شما باز نشده است";
            } else if (visit.logged) {
                code = 4;
                message = "مطالعه این صفحه پیش‌تر ثبت شده است";
            } else if (account.freeStudyEnd.getTime() > now || Store.spend(account, now, 1, 's')) {
                code = 1;
                message = "مطالعه ثبت شد";
                visit.logged = true;
                Store.Visit last = account.visits.remove(visit.page.book.id);
                last = last == null ? new Store.Visit() : last;
                last.time = new Date(now);
                last.volume = visit.page.volume.number;
                last.section = visit.page.section.number;
                last.page = visit.page.number;
                account.visits.put(visit.page.book.id, last);
            } else {
                code = 2;
                message = "اعتبار مطالعه شخصی ندارید";
            }
            Page page = visit == null ? null : visit.page;
            reports.add(object("bookPageVisitLogId", id, "bookId", page == null ? 0 : page.book.id,
                    "volumeNumber", page == null ? 0 : page.volume.number, "sectionId", page == null ? 0 : page.section.number,
                    "pageNumber", page == null ? 0 : page.number, "contentType", visit == null ? null : visit.contentType,
                    "visitTime", log.has("studyTime") && !log.get("studyTime").isJsonNull() ? log.get("studyTime").getAsString() : date(new Date(now)),
                    "validation", object("code", code, "message", message)));
        }
        ok(ex, reports, reports.size());
    }

    private void registerPushToken(Exchange ex) throws IOException {
        Account account = user(ex);
        String token = ex.string("firebaseToken");
        if (token == null || token.trim().isEmpty()) {
            throw new Failure(400, "firebaseToken is required");
        }
        if (!account.pushTokens.add(token.trim())) {
            // a token the user already registered: "action already successful", with no data
            ex.json(200, object("StatusCode", 204, "IsSuccess", true, "Message", "", "TotalCount", account.pushTokens.size()));
            return;
        }
        ok(ex, true, account.pushTokens.size());
    }

    private void remainCredit(Exchange ex) throws IOException {
        Account account = user(ex);
        long now = System.currentTimeMillis();
        ok(ex, object("numberOfPageCanStudy", account.studyLeft(now), "numberOfPdfPageCanDownload", account.downloadLeft(now, true),
                "numberOfHtmlPageCanDownload", account.downloadLeft(now, false), "freeStudyEndDate", date(account.freeStudyEnd)), 1);
    }

    private Map<String, Object> ownedPackage(Account account, Store.Owned owned, long now) {
        Data.Package pack = owned.pack;
        Map<String, Object> info = object("ChargePackageId", pack.id, "creditValue", (float) pack.finalPrice(),
                "periodOfValidity", pack.validityDays, "numberOfPdfPageCanStudy", String.valueOf(pack.studyPages),
                "numberOfHtmlPageCanStudy", String.valueOf(pack.studyPages),
                "priceOfStudyEachPdfPage", (float) pack.finalPrice() / pack.studyPages,
                "priceOfStudyEachHtmlPage", (float) pack.finalPrice() / pack.studyPages,
                "numberOfPdfPageCanDownload", pack.pdfDownloadPages, "numberOfHtmlPageCanDownload", pack.htmlDownloadPages,
                "priceOfDownloadEachPdfPage", (float) pack.finalPrice() / pack.pdfDownloadPages,
                "priceOfDownloadEachHtmlPage", (float) pack.finalPrice() / pack.htmlDownloadPages,
                "minLengthOfEachPdfDownloadFile", pack.minPdfDownload, "minLengthOfEachHtmlDownloadFile", pack.minHtmlDownload);
        boolean expired = owned.expiry.getTime() <= now;
        return object("chargePackageInfo", info, "remainedDownloadPdfPage", expired ? 0 : owned.pdf,
                "remainedDownloadHtmlPage", expired ? 0 : owned.html,
                "remainedCreditValue", expired ? 0f : (float) pack.finalPrice() * owned.study / pack.studyPages,
                "userId", account.data.sub, "purchaseTime", date(owned.purchase), "expiryTime", date(owned.expiry),
                "isExpired", expired ? 1 : 0, "chargePackageTitle", pack.title, "price", pack.price,
                "discountPrice", pack.price - pack.finalPrice(), "basePrice", pack.price, "finalPrice", pack.finalPrice(),
                "purchaseMethod", owned.method, "remainedStudyPdfPage", String.valueOf(expired ? 0 : owned.study),
                "remainedStudyHtmlPage", String.valueOf(expired ? 0 : owned.study), "clientChargePackageId", owned.id,
                "amount", pack.finalPrice());
    }

    private void ownedPackages(Exchange ex) throws IOException {
        Account account = user(ex);
        long now = System.currentTimeMillis();
        List<Store.Owned> owned = new ArrayList<>(account.owned);
        owned.sort((a, b) -> b.purchase.compareTo(a.purchase));
        List<Object> list = new ArrayList<>();
        for (Store.Owned item : slice(owned, ex.intParam("offset", 0), ex.intParam("limit", 0))) {
            list.add(ownedPackage(account, item, now));
        }
        ok(ex, list, owned.size());
    }

    private void ownedPackageDetail(Exchange ex) throws IOException {
        Account account = user(ex);
        int id = ex.intParam("clientChargePackageId", 0);
        Store.Owned owned = null;
        for (Store.Owned item : account.owned) {
            owned = item.id == id ? item : owned;
        }
        if (owned == null) {
            throw new Failure(404, "You own no charge package " + id);
        }
        boolean expired = owned.expiry.getTime() <= System.currentTimeMillis();
        List<Object> services = new ArrayList<>();
        Object[][] rows = {{"study", "مطالعه", owned.pack.studyPages, owned.study},
                {"download-html", "دریافت متن", owned.pack.htmlDownloadPages, owned.html},
                {"download-pdf", "دریافت تصویر", owned.pack.pdfDownloadPages, owned.pdf}};
        for (int i = 0; i < rows.length; i++) {
            int total = (int) rows[i][2];
            int left = (int) rows[i][3];
            services.add(object("serviceKey", rows[i][0], "serviceTitle", rows[i][1], "serviceId", i + 1,
                    "planId", owned.pack.id, "total", String.valueOf(total), "remained", String.valueOf(expired ? 0 : left),
                    "used", String.valueOf(total - left), "wasted", String.valueOf(expired ? left : 0),
                    "available", String.valueOf(expired ? 0 : left), "endTime", date(owned.expiry)));
        }
        ok(ex, services, services.size());
    }

    private List<int[]> sections(Exchange ex, Book book) {
        JsonElement list = ex.json().get("selectedSections");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw new Failure(400, "selectedSections must list at least one section");
        }
        List<int[]> sections = new ArrayList<>();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject s = element.getAsJsonObject();
            int[] section = {s.get("volumeNumber").getAsInt(), s.get("sectionNumber").getAsInt(),
                    s.get("fromPage").getAsInt(), s.get("toPage").getAsInt()};
            Data.Volume volume = book.volume(section[0]);
            Data.Section found = null;
            for (Data.Section candidate : volume == null ? List.<Data.Section>of() : volume.sections) {
                found = candidate.number == section[1] ? candidate : found;
            }
            if (found == null || section[2] < found.start || section[3] > found.end || section[2] > section[3]) {
                throw new Failure(400, "Section " + section[1] + " of volume " + section[0] + " has no pages "
                        + section[2] + "-" + section[3]);
            }
            sections.add(section);
        }
        return sections;
    }

    /** CheckCondition for a download request; its "pages" and "pdf" entries are for this server only. */
    private Map<String, Object> condition(Exchange ex, Account account, Book book, List<int[]> sections) {
        int type = ex.requiredInteger("contentTypeId");
        if (type != 1 && type != 2) {
            throw new Failure(400, "contentTypeId must be 1 (text) or 2 (image)");
        }
        boolean pdf = type == 2;
        int pages = 0;
        for (int[] section : sections) {
            pages += section[3] - section[2] + 1;
        }
        long now = System.currentTimeMillis();
        int left = account.downloadLeft(now, pdf);
        int min = 1;
        for (Store.Owned owned : account.active(now)) {
            min = Math.max(min, pdf ? owned.pack.minPdfDownload : owned.pack.minHtmlDownload);
        }
        boolean permitted = pdf ? book.image && book.imageDownload : book.text && book.textDownload;
        boolean canContinue = permitted && pages <= left && pages >= min;
        String summary = !permitted ? "دریافت " + (pdf ? "تصویر" : "متن") + " این کتاب مجاز نیست"
                : pages > left ? "اعتبار دریافت شما " + left + " صفحه است و " + pages + " صفحه انتخاب شده است"
                : pages < min ? "دست کم " + min + " صفحه انتخاب کنید"
                : pages + " صفحه آماده دریافت است";
        Map<String, Object> credit = object("downloadHtml", object("maxLengthCondition", account.downloadLeft(now, false),
                        "minLengthCondition", 1, "totalCredit", account.downloadLeft(now, false)),
                "downloadPdf", object("maxLengthCondition", account.downloadLeft(now, true), "minLengthCondition", 1,
                        "totalCredit", account.downloadLeft(now, true)));
        return object("downloadFileIdentifier", "book-" + book.id + (pdf ? "-pdf-" : "-txt-") + pages,
                "numberOfSelectedPages", pages, "numberOfEmptyPages", 0,
                "conditionReport", object("bookDownloadStatus", object("type", permitted ? 1 : 2,
                                "messageList", List.of(permitted ? "این کتاب قابل دریافت است" : "دریافت این کتاب مجاز نیست")),
                        "userDownloadCreditStatus", object("type", pages <= left ? 1 : 2,
                                "messageList", List.of("اعتبار دریافت شما " + left + " صفحه است"))),
                "organizationTitle", null, "userIsIpBase", false, "userCredit", credit,
                "messages", List.of(object("type", canContinue ? "info" : permitted && pages > left ? "warning" : "error", "text", summary)),
                "canContinueDownload", canContinue, "pages", pages, "pdf", pdf);
    }

    private void checkDownload(Exchange ex) throws IOException {
        Account account = user(ex);
        Book book = book(ex.requiredInteger("bookId"));
        Map<String, Object> condition = condition(ex, account, book, sections(ex, book));
        condition.remove("pages");
        condition.remove("pdf");
        ok(ex, condition, 1);
    }

    private void registerDownload(Exchange ex) throws IOException {
        Account account = user(ex);
        Book book = book(ex.requiredInteger("bookId"));
        List<int[]> sections = sections(ex, book);
        Map<String, Object> condition = condition(ex, account, book, sections);
        if (!(boolean) condition.get("canContinueDownload")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> message = (Map<String, Object>) ((List<?>) condition.get("messages")).get(0);
            throw new Failure(402, (String) message.get("text"));
        }
        Store.Download download = new Store.Download();
        download.id = "d" + store.nextId() + "-" + store.secret().substring(0, 8);
        download.book = book;
        download.pdf = (boolean) condition.get("pdf");
        download.sections = sections;
        download.pages = (int) condition.get("pages");
        download.time = new Date();
        Store.spend(account, System.currentTimeMillis(), download.pages, download.pdf ? 'p' : 'h');
        account.downloads.add(0, download);
        ok(ex, downloadDetail(download), 1);
    }

    private static List<Object> sectionList(List<int[]> sections) {
        List<Object> list = new ArrayList<>();
        for (int[] s : sections) {
            list.add(object("volumeNumber", s[0], "sectionNumber", s[1], "fromPage", s[2], "toPage", s[3]));
        }
        return list;
    }

    private Map<String, Object> downloadDetail(Store.Download download) {
        return object("downloadRequestId", download.id, "time", date(download.time), "approximateTimeToPrepareDownloadFile", 0,
                "contentTypeTitle", download.pdf ? "تصویر" : "متن", "downloadLink", "/file/download/" + download.id,
                "downloadRequestProcessDetails", List.of(
                        object("downloadStepTitle", "ثبت درخواست", "description", download.pages + " صفحه", "downloadStepStatus", true),
                        object("downloadStepTitle", "آماده‌سازی فایل", "description", "فایل آماده است", "downloadStepStatus", true)),
                "selectedSections", sectionList(download.sections),
                "bookInfo", object("bookId", download.book.id, "cover", download.book.cover(),
                        "creators", creatorsLong(download.book), "bookTitle", download.book.title));
    }

    private void downloadRequests(Exchange ex) throws IOException {
        Account account = user(ex);
        List<Object> list = new ArrayList<>();
        for (Store.Download download : slice(account.downloads, ex.intParam("offset", 0), ex.intParam("limit", 0))) {
            list.add(downloadDetail(download));
        }
        ok(ex, list, account.downloads.size());
    }

    /** The sections the user has had prepared from one book, paged by offset and limit. */
    private void downloadsOfBook(Exchange ex) throws IOException {
        Account account = user(ex);
        Book book = book(ex.intParam("bookId", 0));
        List<int[]> sections = new ArrayList<>();
        for (Store.Download download : account.downloads) {
            if (download.book == book) {
                sections.addAll(download.sections);
            }
        }
        List<Object> page = sectionList(slice(sections, ex.intParam("offset", 0), ex.intParam("limit", 0)));
        okList(ex, List.of(object("firstVolumeInfo", object("bookId", book.id, "bookTitle", book.title,
                "creatorList", creatorsLong(book), "smallCoverImageUrl", book.cover()), "bookGroupTitle", book.title,
                "downloadList", page)), sections.size());
    }

    private void chargePackets(Exchange ex) throws IOException {
        Set<Integer> types = new HashSet<>();
        for (String value : ex.query.getOrDefault("chargePackageTypeIdList", List.of())) {
            for (String type : value.split(",")) {
                try {
                    types.add(Integer.parseInt(type.trim()));
                } catch (NumberFormatException e) {
                    throw new Failure(400, "chargePackageTypeIdList must list numbers");
                }
            }
        }
        if (types.isEmpty()) {
            throw new Failure(400, "chargePackageTypeIdList is required");
        }
        List<Object> list = new ArrayList<>();
        for (Data.Package pack : data.packages.values()) {
            if (types.contains(pack.type)) {
                list.add(object("id", pack.id, "description", pack.description, "price", pack.price,
                        "discountPercent", pack.discountPercent, "finalPrice", pack.finalPrice(), "title", pack.title,
                        "stock", pack.stock));
            }
        }
        ok(ex, list, list.size());
    }

    private void readingLogConfig(Exchange ex) throws IOException {
        ok(ex, data.readingLog, 1);
    }

    // ---- dictionary

    /** Words whose form matches the text, else those it starts; each with its meanings by type, part and book. */
    private void dictionary(Exchange ex) throws IOException {
        String text = ex.string("text");
        List<Text.Token> query = Text.tokens(text == null ? "" : text);
        if (query.isEmpty()) {
            throw new Failure(400, "The text to look up is empty");
        }
        String term = query.get(0).norm;
        List<Data.Word> found = new ArrayList<>();
        for (boolean prefix : new boolean[]{false, true}) {
            for (Data.Word word : found.isEmpty() ? data.words : List.<Data.Word>of()) {
                List<String> forms = new ArrayList<>(word.forms);
                forms.add(word.word);
                for (String form : forms) {
                    String norm = Text.normalize(form);
                    if ((norm.equals(term) || norm.equals("ال" + term) || ("ال" + norm).equals(term)
                            || prefix && norm.startsWith(term)) && !found.contains(word)) {
                        found.add(word);
                    }
                }
            }
        }
        List<Object> results = new ArrayList<>();
        for (Data.Word word : found) {
            Map<String, Map<String, Map<Integer, List<Object>>>> entries = new LinkedHashMap<>();
            for (Data.Meaning meaning : word.meanings) {
                Book book = data.books.get(meaning.book);
                String link = ex.origin() + "/view/" + book.id + "?pageNumber=" + meaning.page + "&volumeNumber="
                        + meaning.volume + "&sectionNumber=" + meaning.section;
                entries.computeIfAbsent(meaning.type, k -> new LinkedHashMap<>())
                        .computeIfAbsent(meaning.parent, k -> new LinkedHashMap<>())
                        .computeIfAbsent(book.id, k -> new ArrayList<>())
                        .add(object("noorLibLink", link, "wordList", List.of(object("wordId", word.id, "title", word.word,
                                "discription", meaning.text))));
            }
            List<Object> entryList = new ArrayList<>();
            entries.forEach((type, parents) -> {
                List<Object> items = new ArrayList<>();
                parents.forEach((parent, books) -> {
                    List<Object> bookList = new ArrayList<>();
                    books.forEach((bookId, descriptions) -> bookList.add(object("bookTitle", data.books.get(bookId).title,
                            "bookId", bookId, "discriptionList", descriptions)));
                    items.add(object("parent", parent, "bookList", bookList));
                });
                entryList.add(object("typeOfEntry", type, "entryItemsList", items));
            });
            Data.Root root = data.roots.get(word.root);
            results.add(object("wordId", word.id, "word", word.word, "entryList", entryList, "rootWordList",
                    root == null ? List.of() : List.of(object("title", root.title, "discription", root.description, "rootId", root.id))));
        }
        ok(ex, object("resultList", results), results.size());
    }
}
