/*
 * Stand-in for the accounts server (see LibraryServer), a sign-in service that is not rebuilt: an
 * OpenID discovery document, a login page that sends the user typed back to the redirect_uri with
 * a code, the token endpoint (authorization_code and refresh_token grants, client_secret_post with
 * whatever client the app sends), userinfo of that user, the edit-profile page and the avatars.
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubs.server.Exchange.Failure;
import stubs.server.LibraryServer.Errors;
import stubs.server.Store.Account;

import static stubs.server.Exchange.escape;
import static stubs.server.Exchange.object;

final class Accounts {

    private static final String[] AUTHORIZE_FIELDS = {"client_id", "redirect_uri", "response_type", "scope", "state", "nonce",
            "ui_locales", "acr_values", "code_challenge", "code_challenge_method"};

    private final Store store;

    Accounts(LibraryServer server) {
        store = server.store;
        server.route("GET", "/core/.well-known/openid-configuration", Errors.OAUTH, this::discovery);
        server.route("GET", "/core/.well-known/jwks", Errors.OAUTH, ex -> ex.json(200, object("keys", List.of())));
        server.route("GET", "/core/connect/authorize", Errors.HTML, this::loginPage);
        server.route("POST", "/core/connect/authorize", Errors.HTML, this::login);
        server.route("POST", "/core/connect/token", Errors.OAUTH, this::token);
        server.route("GET", "/core/connect/userinfo", Errors.OAUTH, this::userInfo);
        server.route("GET", "/account/actionbyclient", Errors.HTML, this::profilePage);
        server.route("POST", "/account/actionbyclient", Errors.HTML, this::saveProfile);
        server.route("GET", "/avatars/([A-Za-z0-9_-]+)\\.png", Errors.HTML, this::avatar);
    }

    private void discovery(Exchange ex) throws IOException {
        String core = ex.origin() + "/core";
        ex.json(200, object("issuer", core, "authorization_endpoint", core + "/connect/authorize",
                "token_endpoint", core + "/connect/token", "userinfo_endpoint", core + "/connect/userinfo",
                "jwks_uri", core + "/.well-known/jwks", "scopes_supported", List.of("openid", "profile", "email", "offline_access"),
                "response_types_supported", List.of("code", "id_token", "code id_token"),
                "grant_types_supported", List.of("authorization_code", "refresh_token"),
                "subject_types_supported", List.of("public"), "id_token_signing_alg_values_supported", List.of("none"),
                "token_endpoint_auth_methods_supported", List.of("client_secret_post"),
                "ui_locales_supported", List.of("fa", "ar", "en")));
    }

    private void loginPage(Exchange ex) throws IOException {
        for (String field : new String[]{"client_id", "redirect_uri", "response_type"}) {
            ex.required(field);
        }
        String user = "";
        String acr = ex.param("acr_values");
        if (acr != null && acr.startsWith("username_base64:")) {
            user = new String(Base64.getMimeDecoder().decode(acr.substring(16).trim()), StandardCharsets.UTF_8);
        }
        form(ex, 200, user, "");
    }

    private static void form(Exchange ex, int status, String user, String error) throws IOException {
        StringBuilder body = new StringBuilder(error.isEmpty() ? "" : "<p id=\"error\">" + escape(error) + "</p>");
        body.append("<form method=\"post\" action=\"/core/connect/authorize\">");
        for (String field : AUTHORIZE_FIELDS) {
            if (ex.param(field) != null) {
                body.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"")
                        .append(escape(ex.param(field))).append("\">");
            }
        }
        body.append("<label>نام کاربری <input name=\"username\" value=\"").append(escape(user)).append("\"></label>")
                .append("<label>گذرواژه <input type=\"password\" name=\"password\"></label>")
                .append("<button type=\"submit\">ورود</button></form>");
        ex.html(status, "ورود به حساب کاربری", body.toString());
    }

    /** A right password sends the browser to redirect_uri with a code (and an id_token for "code id_token"). */
    private void login(Exchange ex) throws IOException {
        String redirect = ex.required("redirect_uri");
        String responseType = ex.required("response_type");
        String clientId = ex.required("client_id");
        String name = ex.param("username") == null ? "" : ex.param("username").trim();
        Account account = store.accounts.get(name);
        if (account == null || !account.data.password.equals(ex.param("password"))) {
            form(ex, 200, name, "نام کاربری یا گذرواژه درست نیست");
            return;
        }
        // In this stub, code_challenge arrives through the hidden form fields but is not stored in
        // the grant, so the token endpoint asks for no code_verifier. A server that follows PKCE
        // must check the verifier whenever a challenge was sent.
        Store.Grant grant = new Store.Grant();
        grant.account = account;
        grant.clientId = clientId;
        grant.redirectUri = redirect;
        grant.nonce = ex.param("nonce");
        grant.scope = ex.param("scope");
        grant.expires = System.currentTimeMillis() + 5 * 60 * 1000;
        String code = store.secret();
        store.codes.put(code, grant);
        StringBuilder location = new StringBuilder(redirect).append(responseType.contains("id_token") ? '#' : '?')
                .append("code=").append(code);
        if (responseType.contains("id_token")) {
            location.append("&id_token=").append(idToken(ex, grant));
        }
        if (ex.param("state") != null) {
            location.append("&state=").append(java.net.URLEncoder.encode(ex.param("state"), StandardCharsets.UTF_8));
        }
        if (grant.scope != null) {
            location.append("&scope=").append(java.net.URLEncoder.encode(grant.scope, StandardCharsets.UTF_8));
        }
        ex.redirect(location.toString());
    }

    /** An unsigned ID token (alg none) naming the user, as the discovery document announces. */
    private static String idToken(Exchange ex, Store.Grant grant) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = object("iss", ex.origin() + "/core", "sub", grant.account.data.sub, "aud", grant.clientId,
                "iat", now, "exp", now + 3600, "nonce", grant.nonce, "preferred_username", grant.account.data.name);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(Exchange.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private void token(Exchange ex) throws IOException {
        String clientId = ex.required("client_id");
        // Only the presence of client_secret is checked, so this stub accepts any secret value. An
        // OAuth 2.0 token endpoint authenticates a confidential client before it issues tokens.
        ex.required("client_secret");
        String grantType = ex.required("grant_type");
        Store.Grant grant;
        if (grantType.equals("authorization_code")) {
            grant = store.codes.remove(ex.required("code"));
            if (grant == null || grant.expires < System.currentTimeMillis() || !grant.clientId.equals(clientId)
                    || !grant.redirectUri.equals(ex.required("redirect_uri"))) {
                ex.json(400, object("error", "invalid_grant", "error_description", "The code is unknown, used or expired"));
                return;
            }
        } else if (grantType.equals("refresh_token")) {
            // The refresh grant is found by the token alone, and its clientId is not compared with
            // the requesting client_id. Under OAuth 2.0, a refresh token is honoured only for the
            // client it was issued to.
            grant = store.refreshTokens.remove(ex.required("refresh_token"));
            if (grant == null) {
                ex.json(400, object("error", "invalid_grant", "error_description", "The refresh token is unknown or used"));
                return;
            }
        } else {
            ex.json(400, object("error", "unsupported_grant_type", "error_description", grantType));
            return;
        }
        String[] tokens = store.issueTokens(grant);
        ex.json(200, object("access_token", tokens[0], "token_type", "Bearer", "expires_in", 3600,
                "refresh_token", tokens[1], "id_token", idToken(ex, grant), "scope", grant.scope));
    }

    private void userInfo(Exchange ex) throws IOException {
        Account account = store.bearer(ex.header("Authorization"));
        if (account == null) {
            ex.http.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            throw new Failure(401, "The access token is missing, unknown or expired");
        }
        ex.json(200, object("sub", account.data.sub, "name", account.givenName + " " + account.familyName,
                "given_name", account.givenName, "family_name", account.familyName, "preferred_username", account.data.name,
                "email", account.email, "phone_number", account.phone, "gender", account.data.gender,
                "picture", account.data.picture, "updated_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(account.updatedAt)));
    }

    /** The user named by acr_values=username:NAME, for the edit-profile page. */
    private Account profileUser(Exchange ex) {
        if (!"EditProfile".equals(ex.param("actiontype"))) {
            throw new Failure(400, "Unknown action " + ex.param("actiontype"));
        }
        String acr = ex.required("acr_values");
        Account account = store.accounts.get(acr.startsWith("username:") ? acr.substring(9) : acr);
        if (account == null) {
            throw new Failure(404, "No user " + acr);
        }
        return account;
    }

    private void profilePage(Exchange ex) throws IOException {
        profileForm(ex, profileUser(ex), "");
    }

    private static void profileForm(Exchange ex, Account account, String notice) throws IOException {
        String action = "/account/actionbyclient?" + ex.http.getRequestURI().getRawQuery();
        StringBuilder body = new StringBuilder(notice.isEmpty() ? "" : "<p id=\"notice\">" + escape(notice) + "</p>");
        body.append("<form method=\"post\" action=\"").append(escape(action)).append("\">");
        String[][] fields = {{"given_name", "نام", account.givenName}, {"family_name", "نام خانوادگی", account.familyName},
                {"email", "رایانامه", account.email}, {"phone_number", "تلفن", account.phone}};
        for (String[] field : fields) {
            body.append("<label>").append(field[1]).append(" <input name=\"").append(field[0]).append("\" value=\"")
                    .append(escape(field[2])).append("\"></label>");
        }
        ex.html(200, "ویرایش حساب " + account.data.name, body.append("<button type=\"submit\">ذخیره</button></form>").toString());
    }

    private void saveProfile(Exchange ex) throws IOException {
        Account account = profileUser(ex);
        Map<String, List<String>> form = ex.form();
        String given = first(form, "given_name");
        String family = first(form, "family_name");
        if (given == null || given.trim().isEmpty() || family == null || family.trim().isEmpty()) {
            throw new Failure(400, "نام و نام خانوادگی لازم است");
        }
        account.givenName = given.trim();
        account.familyName = family.trim();
        account.email = first(form, "email") == null ? account.email : first(form, "email").trim();
        account.phone = first(form, "phone_number") == null ? account.phone : first(form, "phone_number").trim();
        account.updatedAt = new Date();
        profileForm(ex, account, "تغییرات ذخیره شد");
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private void avatar(Exchange ex) throws IOException {
        String name = ex.group(1);
        if (!store.accounts.containsKey(name)) {
            throw new Failure(404, "No avatar " + name);
        }
        Png png = new Png(64, 64, 0x3f51b5 + Math.floorMod(name.hashCode(), 64) * 0x10100);
        png.fill(20, 12, 24, 24, 0xffffff);
        png.fill(10, 40, 44, 24, 0xffffff);
        ex.send(200, "image/png", png.encode(null));
    }
}
