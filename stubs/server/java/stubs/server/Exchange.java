/*
 * Stand-in for the library's servers (see LibraryServer): one request and its answer, with the
 * helpers the handlers share to read parameters and write JSON, HTML or bytes.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

final class Exchange {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Thrown by a handler to answer with an error; the server writes it in the shape of the path. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    final HttpExchange http;
    final String method;
    final String path;
    final Map<String, List<String>> query;
    final byte[] body;
    Matcher groups;
    private Map<String, List<String>> form;
    private JsonObject json;

    Exchange(HttpExchange http) throws IOException {
        this.http = http;
        method = http.getRequestMethod();
        path = http.getRequestURI().getRawPath();
        query = parseForm(http.getRequestURI().getRawQuery());
        try (InputStream in = http.getRequestBody()) {
            body = in.readAllBytes();
        }
    }

    String origin() {
        String host = http.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + http.getLocalAddress().getPort());
    }

    String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    String group(int i) {
        return URLDecoder.decode(groups.group(i), StandardCharsets.UTF_8);
    }

    /** A query parameter, else a form field of an url-encoded body. */
    String param(String name) {
        List<String> values = query.get(name);
        if (values == null) {
            values = form().get(name);
        }
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    String required(String name) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(400, "The parameter " + name + " is required");
        }
        return value.trim();
    }

    int intParam(String name, int otherwise) {
        String value = param(name);
        if (value == null || value.isEmpty()) {
            return otherwise;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, "The parameter " + name + " must be a number");
        }
    }

    Map<String, List<String>> form() {
        if (form == null) {
            String type = header("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        }
        return form;
    }

    /** The JSON object of the request body; a body that is no JSON object is a bad request. */
    JsonObject json() {
        if (json == null) {
            try {
                JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!element.isJsonObject()) {
                    throw new Failure(400, "The request body must be a JSON object");
                }
                json = element.getAsJsonObject();
            } catch (RuntimeException e) {
                if (e instanceof Failure) {
                    throw e;
                }
                throw new Failure(400, "The request body is not valid JSON");
            }
        }
        return json;
    }

    String string(String key) {
        JsonElement value = json().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    int integer(String key, int otherwise) {
        JsonElement value = json().get(key);
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
            return otherwise;
        }
        try {
            return value.getAsInt();
        } catch (RuntimeException e) {
            throw new Failure(400, "The field " + key + " must be a number");
        }
    }

    int requiredInteger(String key) {
        if (!json().has(key) || json().get(key).isJsonNull()) {
            throw new Failure(400, "The field " + key + " is required");
        }
        return integer(key, 0);
    }

    /** The bytes of one part of a multipart/form-data body, or null without that part. */
    byte[] part(String name) {
        String type = header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (next < 0) {
                return null;
            }
            if (headers.contains("name=\"" + name + "\"")) {
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                return content;
            }
            start = next + 2;
        }
        return null;
    }

    void send(int status, String type, byte[] content) throws IOException {
        http.getResponseHeaders().set("Content-Type", type);
        http.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(content);
        }
    }

    void json(int status, Object value) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    void html(int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
        send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    void redirect(String location) throws IOException {
        http.getResponseHeaders().set("Location", location);
        send(302, "text/plain", new byte[0]);
    }

    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
