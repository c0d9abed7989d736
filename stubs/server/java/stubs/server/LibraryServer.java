/*
 * Stand-in for the library's servers, which can't be had here: one loopback HTTP server for the
 * library's REST API (WebApi), the accounts server (OpenID Connect), the update and notification
 * APIs, the dictionary, the site's pages, payment pages and the image hosts. The app reaches it
 * through the one server setting (org.valrito.android.net.Origins, system property
 * noorlib.server = origin()). Its answers are computed from the data set in stubs/server/data and
 * from the state it keeps while it runs; nothing is paid unless a test calls markInvoicePaid.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LibraryServer {

    /** How a route writes its errors: a DataResult, an HTML page, an OAuth error or the update API's ServiceResult. */
    enum Errors { DATA_RESULT, HTML, OAUTH, SERVICE_RESULT }

    interface Handler {
        void handle(Exchange exchange) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Errors errors;
        final Handler handler;

        Route(String method, String path, Errors errors, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.errors = errors;
            this.handler = handler;
        }
    }

    final Data data = new Data();
    final Store store = new Store(data);
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor;

    private LibraryServer(int port) throws IOException {
        new LibraryApi(this);
        new Accounts(this);
        new Site(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "library-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", exchange -> {
            try {
                dispatch(new Exchange(exchange));
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    /** Serves on 127.0.0.1 at the port, or at a free port for 0. */
    public static LibraryServer start(int port) throws IOException {
        return new LibraryServer(port);
    }

    /** The origin to give the app's setting, such as http://127.0.0.1:8080. */
    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Marks the user's open invoice for the charge package paid, opening one if the invoice page
     * was not visited, and gives the user the package's credit. Only a test calls this: the
     * payment pages themselves never take a payment. Returns the invoice (order) id.
     */
    public long markInvoicePaid(String userName, int chargePackageId) {
        synchronized (store) {
            Store.Account account = store.accounts.get(userName);
            Data.Package pack = data.packages.get(chargePackageId);
            if (account == null || pack == null) {
                throw new IllegalArgumentException("No user " + userName + " or charge package " + chargePackageId);
            }
            Store.Invoice invoice = Site.openInvoice(store, account, pack, "libraryapp://resultpayment");
            invoice.paid = true;
            invoice.bankId = "BANK-" + invoice.id;
            store.own(account, pack, System.currentTimeMillis(), "online");
            return invoice.id;
        }
    }

    /**
     * Adds books with the given titles, each with the publisher, year and language of the data
     * set's first book and no creators, subjects or volumes, for a test that needs a longer list
     * than the data set gives; only a test calls this. The returned Runnable takes them out again.
     */
    public Runnable addBooks(String... titles) {
        Data.Book first = data.books.values().iterator().next();
        List<Integer> ids = new ArrayList<>();
        for (String title : titles) {
            Data.Book book = new Data.Book();
            book.id = Collections.max(data.books.keySet()) + 1;
            book.title = title;
            book.creators = List.of();
            book.publisher = first.publisher;
            book.year = first.year;
            book.calendar = first.calendar;
            book.language = first.language;
            book.subjects = List.of();
            book.volumes = List.of();
            data.books.put(book.id, book);
            ids.add(book.id);
        }
        return () -> data.books.keySet().removeAll(ids);
    }

    /** Serves on the port given as the first argument (8080 without one) until the process ends. */
    public static void main(String[] args) throws IOException {
        LibraryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Library server stand-in at " + server.origin());
    }

    void route(String method, String path, Errors errors, Handler handler) {
        routes.add(new Route(method, path, errors, handler));
    }

    private void dispatch(Exchange exchange) throws IOException {
        Route found = null;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(exchange.path);
            if (matcher.matches() && route.method.equals(exchange.method)) {
                found = route;
                exchange.groups = matcher;
                break;
            }
        }
        try {
            if (found == null) {
                throw new Exchange.Failure(404, "No such address: " + exchange.method + " " + exchange.path);
            }
            synchronized (store) {
                found.handler.handle(exchange);
            }
        } catch (Exchange.Failure failure) {
            fail(exchange, found == null ? Errors.DATA_RESULT : found.errors, failure.status, failure.getMessage());
        } catch (RuntimeException e) {
            fail(exchange, found.errors, 500, String.valueOf(e));
        }
    }

    private static void fail(Exchange exchange, Errors errors, int status, String message) throws IOException {
        switch (errors) {
            case HTML:
                exchange.html(status, message, "");
                break;
            case OAUTH:
                // Every 401 gives the error code invalid_token and every other status gives
                // invalid_request, whereas the OAuth 2.0 standard also defines codes such as
                // invalid_grant, invalid_client and unsupported_grant_type for other causes, so a
                // client cannot tell those causes apart here.
                exchange.json(status, Exchange.object("error", status == 401 ? "invalid_token" : "invalid_request",
                        "error_description", message));
                break;
            case SERVICE_RESULT:
                exchange.json(status, Exchange.object("Message", message));
                break;
            default:
                exchange.json(status, Exchange.object("StatusCode", status, "IsSuccess", false, "Message", message,
                        "ErrorCode", status, "TotalCount", 0));
        }
    }
}
