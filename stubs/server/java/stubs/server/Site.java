/*
 * Stand-in for the library's web side (see LibraryServer): the about and terms pages, book,
 * Quran-verse and dictionary pages, the app-store page (which installs nothing), the invoice and
 * charge-code pages (which never take a payment), the update and notification APIs, and the
 * images and download files the app loads.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.Data.Book;
import stubs.server.Data.Page;
import stubs.server.Exchange.Failure;
import stubs.server.LibraryServer.Errors;
import stubs.server.Store.Account;

import static stubs.server.Exchange.escape;
import static stubs.server.Exchange.object;

final class Site {

    private final Data data;
    private final Store store;

    Site(LibraryServer server) {
        data = server.data;
        store = server.store;
        server.route("GET", "/(?:(ar|en|fa)/)?view/(terms|about)", Errors.HTML, this::sitePage);
        server.route("GET", "/view/(\\d+)", Errors.HTML, this::bookPage);
        server.route("GET", "/(\\w+)/ayah/(\\d+)/(\\d+)", Errors.HTML, this::ayah);
        server.route("GET", "/(\\w+)/(headword|root)/(\\w+)", Errors.HTML, this::dictionaryPage);
        server.route("GET", "/fa/software/View/(\\d+)", Errors.HTML, this::storePage);
        server.route("GET", "/store/apps/details", Errors.HTML, this::storePage);
        server.route("GET", "/app/([\\w.]+)", Errors.HTML, this::storePage);
        server.route("GET", LibraryApi.API + "sales/goToInvoicePage", Errors.HTML, this::invoicePage);
        server.route("GET", LibraryApi.API + "sales/goToCodeChargePage", Errors.HTML, this::codeChargePage);
        server.route("POST", LibraryApi.API + "sales/goToCodeChargePage", Errors.HTML, this::codeChargePage);
        server.route("GET", "/api/v1/version", Errors.SERVICE_RESULT, this::version);
        server.route("POST", "/api/v1/notif/click", Errors.DATA_RESULT, this::notificationClick);
        server.route("GET", LibraryApi.API + "file/cover/(\\d+)\\.png", Errors.DATA_RESULT, this::cover);
        server.route("GET", LibraryApi.API + "file/page/(\\d+)/(\\d+)/(\\d+)\\.png", Errors.DATA_RESULT, this::pageImage);
        server.route("GET", LibraryApi.API + "file/special/(\\d+)\\.png", Errors.DATA_RESULT, this::libraryImage);
        server.route("GET", LibraryApi.API + "file/download/([\\w-]+)", Errors.DATA_RESULT, this::downloadFile);
        server.route("GET", "/w/images/NUR(\\d+)\\.jpg", Errors.DATA_RESULT, this::creatorImage);
    }

    private static String paragraphs(List<String> lines) {
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            body.append("<p>").append(escape(line)).append("</p>");
        }
        return body.toString();
    }

    private void sitePage(Exchange ex) throws IOException {
        String language = ex.groups.group(1) == null ? "fa" : ex.groups.group(1);
        Data.SitePage page = data.pages.get(ex.group(2)).get(language);
        ex.html(200, page.title, paragraphs(page.body));
    }

    /** The web view of a book's page, where the app's book links point. */
    private void bookPage(Exchange ex) throws IOException {
        Book book = data.books.get(Integer.parseInt(ex.group(1)));
        if (book == null) {
            throw new Failure(404, "کتاب پیدا نشد");
        }
        Data.Volume volume = book.volume(ex.intParam("volumeNumber", 1));
        Page page = volume == null ? null : volume.page(ex.intParam("pageNumber", 1));
        if (page == null) {
            throw new Failure(404, "صفحه پیدا نشد");
        }
        ex.html(200, book.title, "<h2>جلد " + volume.number + "، " + escape(page.section.title) + "، صفحه " + page.number
                + "</h2>" + (book.text ? paragraphs(List.of(page.plain)) : "<img src=\"" + LibraryApi.API + "file/page/"
                + book.id + "/" + volume.number + "/" + page.number + ".png\">"));
    }

    private void ayah(Exchange ex) throws IOException {
        int sooreh = Integer.parseInt(ex.group(2));
        int ayeh = Integer.parseInt(ex.group(3));
        for (Data.Ayah ayah : data.ayat) {
            if (ayah.sooreh == sooreh && ayah.ayeh == ayeh) {
                ex.html(200, "سوره " + ayah.soorehTitle + "، آیه " + ayeh, paragraphs(List.of(ayah.text)));
                return;
            }
        }
        throw new Failure(404, "آیه " + sooreh + ":" + ayeh + " پیدا نشد");
    }

    private void dictionaryPage(Exchange ex) throws IOException {
        String id = ex.group(3);
        boolean root = ex.group(2).equals("root");
        List<String> lines = new ArrayList<>();
        String title = null;
        for (Data.Word word : data.words) {
            if (root ? id.equals(word.root) : id.equals(word.id)) {
                if (!root) {
                    title = word.word;
                }
                for (Data.Meaning meaning : word.meanings) {
                    lines.add(word.word + ": " + meaning.text + " (" + data.books.get(meaning.book).title + ")");
                }
            }
        }
        if (root && data.roots.containsKey(id)) {
            title = data.roots.get(id).title + " — " + data.roots.get(id).description;
        }
        if (title == null) {
            throw new Failure(404, "واژه پیدا نشد");
        }
        ex.html(200, title, paragraphs(lines));
    }

    /** The store's page of an app, by store id or package name: it shows the version and installs nothing. */
    private void storePage(Exchange ex) throws IOException {
        String key = ex.groups.groupCount() > 0 ? ex.group(1) : ex.required("id");
        for (Data.App app : data.apps) {
            if (app.id.equals(key) || String.valueOf(app.storeId).equals(key)) {
                Data.Version latest = app.versions.get(app.versions.size() - 1);
                ex.html(200, app.title, "<p>" + escape(app.id) + "</p><p>نسخه " + escape(latest.name) + "</p>" + latest.releaseNote
                        + "<p><button disabled>نصب در این محیط ممکن نیست</button></p>");
                return;
            }
        }
        throw new Failure(404, "برنامه پیدا نشد");
    }

    /** The user's open invoice for the package, or a new one. */
    static Store.Invoice openInvoice(Store store, Account account, Data.Package pack, String returnUrl) {
        for (Store.Invoice invoice : store.invoices) {
            if (invoice.account == account && invoice.pack == pack && !invoice.paid) {
                return invoice;
            }
        }
        Store.Invoice invoice = new Store.Invoice();
        invoice.id = 100000 + store.nextId();
        invoice.account = account;
        invoice.pack = pack;
        invoice.returnUrl = returnUrl;
        store.invoices.add(invoice);
        return invoice;
    }

    private Account payer(Exchange ex) {
        Account account = store.bearer(ex.param("authorization"));
        if (account == null) {
            throw new Failure(401, "برای پرداخت وارد حساب خود شوید");
        }
        return account;
    }

    /** The invoice of a charge package. It answers unpaid; only a test's markInvoicePaid pays it. */
    private void invoicePage(Exchange ex) throws IOException {
        Account account = payer(ex);
        Data.Package pack = data.packages.get(ex.intParam("chargePackageId", 0));
        if (pack == null) {
            throw new Failure(404, "بسته پیدا نشد");
        }
        String returnUrl = ex.param("returnUrl") == null ? "libraryapp://resultpayment" : ex.param("returnUrl");
        Store.Invoice invoice = null;
        if (ex.param("orderId") == null) {
            invoice = openInvoice(store, account, pack, returnUrl);
        } else {
            for (Store.Invoice candidate : store.invoices) {
                invoice = candidate.account == account && String.valueOf(candidate.id).equals(ex.param("orderId")) ? candidate : invoice;
            }
            if (invoice == null) {
                throw new Failure(404, "سفارش پیدا نشد");
            }
        }
        String body = "<p>شماره سفارش: <span id=\"order\">" + invoice.id + "</span></p><p>" + escape(pack.title) + "</p>"
                + "<p>مبلغ: " + pack.finalPrice() + " ریال</p>";
        if (invoice.paid) {
            body += "<p id=\"status\">پرداخت شده</p><a href=\"" + escape(invoice.returnUrl + "/ResultPayment?orderId=" + invoice.id
                    + "&bankId=" + invoice.bankId) + "\">بازگشت به برنامه</a>";
        } else {
            body += "<p id=\"status\">پرداخت نشده</p><p>درگاه پرداخت در این محیط در دسترس نیست.</p><a href=\""
                    + escape(invoice.returnUrl + "/CancelPayment?orderId=" + invoice.id) + "\">انصراف و بازگشت به برنامه</a>";
        }
        ex.html(200, "صورت‌حساب", body);
    }

    /** The charge-code form; no code is ever accepted, so credit never changes here. */
    private void codeChargePage(Exchange ex) throws IOException {
        payer(ex);
        String returnUrl = ex.param("returnUrl") == null ? "libraryapp://resultchargecode" : ex.param("returnUrl");
        String action = LibraryApi.API + "sales/goToCodeChargePage?" + ex.http.getRequestURI().getRawQuery();
        String notice = "";
        if (ex.method.equals("POST")) {
            String code = ex.form().containsKey("code") ? ex.form().get("code").get(0).trim() : "";
            notice = "<p id=\"status\">" + (code.isEmpty() ? "کد شارژ را وارد کنید" : "کد شارژ «" + escape(code) + "» معتبر نیست") + "</p>";
        }
        ex.html(200, "کد شارژ", notice + "<form method=\"post\" action=\"" + escape(action) + "\"><input name=\"code\">"
                + "<button type=\"submit\">ثبت</button></form><a href=\"" + escape(returnUrl) + "\">بازگشت به برنامه</a>");
    }

    /** The update API: the newest version of the app that runs on the device's SDK. */
    private void version(Exchange ex) throws IOException {
        String appId = ex.required("appId");
        int sdk = ex.intParam("sdkVersion", Integer.MAX_VALUE);
        for (Data.App app : data.apps) {
            if (app.id.equals(appId)) {
                Data.Version newest = null;
                for (Data.Version version : app.versions) {
                    newest = version.minSdk <= sdk ? version : newest;
                }
                if (newest == null) {
                    throw new Failure(404, "No version of " + appId + " runs on SDK " + sdk);
                }
                List<Object> markets = new ArrayList<>();
                for (String market : app.markets) {
                    markets.add(object("title", market, "url", ex.origin() + "/app/" + app.id));
                }
                String page = ex.origin() + "/fa/software/View/" + app.storeId;
                ex.json(200, object("Message", "", "Data", object("code", newest.code, "name", newest.name,
                        "releaseNote", newest.releaseNote, "isForce", newest.isForce, "appId", app.id, "downloadPage", page,
                        "website", ex.origin() + app.website, "markets", markets, "url", page)));
                return;
            }
        }
        throw new Failure(404, "No application " + appId);
    }

    private void notificationClick(Exchange ex) throws IOException {
        ex.required("id");
        int id = ex.intParam("id", 0);
        int clicks = store.notificationClicks.merge(id, 1, Integer::sum);
        ex.json(200, object("StatusCode", 200, "IsSuccess", true, "Data", object("id", id, "clicks", clicks), "TotalCount", 1));
    }

    private static int color(int seed) {
        int[] palette = {0x8d6e63, 0x5c6bc0, 0x26a69a, 0xef6c00, 0xab47bc, 0x7cb342};
        return palette[Math.floorMod(seed, palette.length)];
    }

    private void cover(Exchange ex) throws IOException {
        Book book = data.books.get(Integer.parseInt(ex.group(1)));
        if (book == null) {
            throw new Failure(404, "No cover");
        }
        Png png = new Png(90, 120, color(book.id));
        png.fill(8, 20, 74, 24, 0xfff8e1);
        png.fill(8, 96, 74, 6, 0xfff8e1);
        ex.send(200, "image/png", png.encode(book.title));
    }

    /** A page image: lines drawn for the page's words, and the page's text carried for the OCR stand-in. */
    static byte[] pageImage(Page page) {
        Png png = new Png(240, 320, 0xfdf6e3);
        int y = 16;
        for (String paragraph : page.paragraphs) {
            boolean heading = paragraph.contains("<heading");
            int chars = Text.plain(paragraph).length();
            for (int line = 0; chars > 0 && y < 300; line++, chars -= 36, y += heading ? 18 : 12) {
                int width = Math.min(208, chars * 6);
                png.fill(224 - width, y, width, heading ? 10 : 6, heading ? 0x8d6e63 : 0x424242);
            }
            y += 8;
        }
        png.fill(112, 304, 16, 6, 0x9e9e9e);
        return png.encode(page.plain);
    }

    private void pageImage(Exchange ex) throws IOException {
        Book book = data.books.get(Integer.parseInt(ex.group(1)));
        Data.Volume volume = book == null || !book.image ? null : book.volume(Integer.parseInt(ex.group(2)));
        Page page = volume == null ? null : volume.page(Integer.parseInt(ex.group(3)));
        if (page == null) {
            throw new Failure(404, "No page image");
        }
        ex.send(200, "image/png", pageImage(page));
    }

    private void libraryImage(Exchange ex) throws IOException {
        Data.Library library = data.libraries.get(Integer.parseInt(ex.group(1)));
        if (library == null) {
            throw new Failure(404, "No library image");
        }
        Png png = new Png(120, 60, color(library.id + 3));
        png.fill(10, 24, 100, 12, 0xffffff);
        ex.send(200, "image/png", png.encode(library.title));
    }

    private void creatorImage(Exchange ex) throws IOException {
        Data.Creator creator = data.creators.get(Integer.parseInt(ex.group(1)));
        if (creator == null) {
            throw new Failure(404, "No image of creator " + ex.group(1));
        }
        Png png = new Png(64, 80, color(creator.id));
        png.fill(22, 14, 20, 22, 0xffe0b2);
        png.fill(12, 42, 40, 38, 0x37474f);
        ex.send(200, "image/png", png.encode(creator.name));
    }

    /** A prepared download: the selected pages' text, or a zip of their page images. */
    private void downloadFile(Exchange ex) throws IOException {
        Store.Download download = null;
        for (Account account : store.accounts.values()) {
            for (Store.Download candidate : account.downloads) {
                download = candidate.id.equals(ex.group(1)) ? candidate : download;
            }
        }
        if (download == null) {
            throw new Failure(404, "No download " + ex.group(1));
        }
        List<Page> pages = new ArrayList<>();
        for (int[] section : download.sections) {
            for (int number = section[2]; number <= section[3]; number++) {
                pages.add(download.book.volume(section[0]).page(number));
            }
        }
        ex.http.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + download.id
                + (download.pdf ? ".zip\"" : ".txt\""));
        if (download.pdf) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Page page : pages) {
                    zip.putNextEntry(new ZipEntry("v" + page.volume.number + "-p" + page.number + ".png"));
                    zip.write(pageImage(page));
                    zip.closeEntry();
                }
            }
            ex.send(200, "application/zip", bytes.toByteArray());
        } else {
            StringBuilder text = new StringBuilder(download.book.title).append("\n");
            for (Page page : pages) {
                text.append("\n[").append(page.volume.number).append(" / ").append(page.number).append("]\n").append(page.plain).append("\n");
            }
            ex.send(200, "text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
