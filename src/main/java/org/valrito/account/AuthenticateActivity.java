/*
 * Signs a user in to an account type kept by Android's AccountManager through an OpenID Connect
 * login page shown in an embedded WebView. onCreate reads client settings from the launching
 * intent, clears cookies, fetches the discovery configuration and loads a hand-built authorization
 * URL. When the WebView navigates to a URL whose scheme matches the redirect URI, webViewClient
 * extracts the authorization code and runs TokenRequestTask off the UI thread to POST the code
 * exchange. On success the user-info API is called, and the account is created or updated with the
 * tokens and profile before the activity finishes with RESULT_OK. Discovery, SSL, token and
 * user-info failures end in finishWithError. serviceConfiguration is shared state: it is set in
 * the discovery callback and must be present before a redirect is intercepted.
 */
package org.valrito.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretPost;
import net.openid.appauth.CodeVerifierUtil;
import net.openid.appauth.Preconditions;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;
import net.openid.appauth.internal.Logger;
import net.openid.appauth.internal.UriUtil;

import org.valrito.android.cuncurrent.FutureCallback;
import org.valrito.android.net.Origins;
import org.valrito.android.widget.LoadingMaster;
import org.valrito.android.widget.ToastBuilder;
import org.valrito.noorlib.R;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * As an AccountAuthenticatorActivity, whatever bundle is passed to setAccountAuthenticatorResult
 * before finish() is returned to the AccountManager caller that launched this screen.
 */
public class AuthenticateActivity extends AccountAuthenticatorActivity {
    /**
     * Zero is the value of Activity.RESULT_CANCELED, so error finishes look like cancellations to
     * a startActivityForResult caller.
     */
    public static final int DEFAULT_RESULT_CODE = 0;

    /**
     * clientId, clientSecret, authType, scope and authAccount are copied from intent extras in
     * onCreate and are null when the extra is absent.
     */
    public String clientId;
    public String clientSecret;
    /**
     * authType serves two roles: it forms the host part of redirectUri, and it is the key under
     * which the token and refresh token are stored.
     */
    public String authType;
    public AccountManager accountManager;
    public String scope;
    public LoadingMaster loadingMaster;
    public WebView webView;
    public String redirectUri;
    /**
     * Optional username hint; when non-empty it is sent Base64-encoded in the acr_values parameter
     * of the authorization URL.
     */
    public String authAccount;
    /**
     * Null until the discovery fetch succeeds; the token request builder in
     * shouldOverrideUrlLoading reads it.
     */
    public AuthorizationServiceConfiguration serviceConfiguration;

    /**
     * Exchanges an authorization code for tokens with a hand-written form POST instead of a
     * library service call. It is an inner class, so it reads the outer clientSecret. callback
     * must be assigned before execute(), otherwise the result is dropped silently in
     * onPostExecute.
     */
    public class TokenRequestTask extends AsyncTask<Void, Void, TokenResponse> {

        public Context context;
        public FutureCallback<TokenResponse> callback;
        public TokenRequest tokenRequest;

        /**
         * The activity is kept as the Context used to look up the failure message string.
         */
        public TokenRequestTask(AuthenticateActivity context, TokenRequest request){
            this.context = context;
            this.tokenRequest = request;
        }

        @Override
        public final TokenResponse doInBackground(Void... voids){
            InputStream is = null;
            try {
                // The endpoint comes from the discovery document held by the request's
                // configuration.
                HttpURLConnection conn = Origins.CONNECTIONS.openConnection(tokenRequest.configuration.tokenEndpoint);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                ensureJsonAcceptHeader(conn);
                conn.setDoOutput(true);

                // ClientSecretPost authenticates the client by adding client_id and client_secret
                // to the form body rather than to a header.
                ClientSecretPost clientSecretPost = new ClientSecretPost(clientSecret);

                Map<String, String> clientAuthParameters = clientSecretPost.getRequestParameters(tokenRequest.clientId);
                Map<String, String> postParameters = tokenRequest.getRequestParameters();
                // putAll is applied last, so client-authentication values replace any same-named
                // keys that the token request already produced.
                postParameters.putAll(clientAuthParameters);

                String queryData = UriUtil.formUrlEncode(postParameters);
                // Form-url-encoded text is pure ASCII, so its character count equals the byte
                // count the header must state.
                conn.setRequestProperty("Content-Length", String.valueOf(queryData.length()));

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(queryData);
                // Flushing pushes the body out before getResponseCode() forces the request to
                // complete.
                wr.flush();

                // Reading the error stream for non-2xx codes lets a JSON error body such as
                // {"error":"invalid_grant"} be parsed and recognised below.
                if (conn.getResponseCode() >= 200 && conn.getResponseCode() < 300) {
                    is = conn.getInputStream();
                } else {
                    is = conn.getErrorStream();
                }

                String response = CharStreams.toString(new InputStreamReader(is, "UTF-8"));
                JSONObject json = new JSONObject(response);

                // For example, {"error":"invalid_grant"} skips this block and reaches the final
                // return null.
                if (!json.has("error")) {
                    TokenResponse.Builder builder = new TokenResponse.Builder(tokenRequest);
                    builder.fromResponseJson(json);
                    return builder.build();
                }

            } catch (IOException ex) {
                Logger.getInstance().log(Log.DEBUG, ex, "Failed to complete exchange request");
            } catch (JSONException ex) {
                Logger.getInstance().log(Log.DEBUG, ex, "Failed to complete exchange request");
            } finally {
                // closeQuietly accepts a null stream, which covers failures before any stream was
                // opened.
                Closeables.closeQuietly(is);
            }

            return null;
        }

        @Override
        public final void onPostExecute(TokenResponse authResponse) {
            // Runs on the UI thread. A null result is reported with a generic localized message,
            // and any server error text is discarded.
            if (callback != null)
                if (authResponse != null)
                    callback.onSuccess(authResponse);
                else
                    callback.onFailure(context.getString(R.string.message_login_unsuccessful));
        }

        /**
         * An Accept value that is already set is kept; JSON is requested only when none was set.
         */
        public static void ensureJsonAcceptHeader(HttpURLConnection conn) {
            String acceptType = conn.getRequestProperty("Accept");
            if (TextUtils.isEmpty(acceptType)) {
                conn.setRequestProperty("Accept", "application/json");
            }
        }
    }

    /**
     * Shared exit path for failures. It puts the account type, authType and error text into a
     * bundle, hands that bundle to both the authenticator response and the activity result, shows
     * the text in a long toast, and finishes.
     */
    public final void finishWithError(String errorType){
        Intent intent = new Intent();

        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "org.valrito.noormags");
        intent.putExtra("authType", authType);
        intent.putExtra(AccountManager.KEY_ERROR_MESSAGE, errorType);

        setAccountAuthenticatorResult(intent.getExtras());
        setResult(DEFAULT_RESULT_CODE, intent);
        ToastBuilder.getInstance().makeToast(Toast.LENGTH_LONG, this, errorType).show();
        finish();
    }

    @Override
    public final void onBackPressed(){
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.get(getBaseContext());
        clientId = getIntent().getStringExtra("clientId");
        clientSecret = getIntent().getStringExtra("clientSecret");
        authType = getIntent().getStringExtra("authType");
        scope = getIntent().getStringExtra("scope");
        authAccount = getIntent().getStringExtra("authAccount");
        redirectUri = "nooraccount://" + authType;
        getIntent().getIntExtra("request", 1);

        // LoadingMaster wraps the WebView and shows a loading state until webViewClient switches
        // it to the content.
        loadingMaster = new LoadingMaster(this);
        webView = new WebView(this);
        loadingMaster.setContentView(webView);
        setContentView(loadingMaster);
        loadingMaster.showLoading();

        // Applied only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            SafeBrowsingSettings.enableSafeBrowsing(webView.getSettings());

        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setDefaultFontSize(20);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Clearing the cache and using LOAD_NO_CACHE makes every login page come from the network
        // instead of from an earlier session.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(webViewClient);

        // Returning false, as the base class does, leaves JavaScript confirm dialogs to the
        // WebView's default handling.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return false;
            }
        });


        // On API 21+, cookie removal is asynchronous, so discovery starts inside its callback and
        // the login page cannot see old session cookies. The else branch uses the older
        // synchronous API and starts discovery directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBool) {

                // This branch passes Origins.CONNECTIONS as the connection builder, the same one
                // TokenRequestTask uses.
                AuthorizationServiceConfiguration.fetchFromUrl(
                        Uri.parse(Origins.of("https://accounts.auth-portal.example/core/.well-known/openid-configuration")),
                        new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                            @Override
                            public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration config, AuthorizationException ex) {
                                if (ex != null){
                                    // A match on GeneralErrors.NETWORK_ERROR shows the localized
                                    // network-unavailable text; any other error shows its own
                                    // message.
                                    finishWithError(AuthorizationException.GeneralErrors.NETWORK_ERROR.equals(ex) ?
                                            getString(R.string.message_network_unavailable) : ex.getMessage());
                                    // Returning here keeps a null config from reaching the request
                                    // builder.
                                    return;
                                }

                                // Stored for the token request built later in
                                // shouldOverrideUrlLoading.
                                serviceConfiguration = config;

                                net.openid.appauth.AuthorizationRequest.Builder authRequestBuilder;
                                // In AppAuth the third constructor argument is the response type;
                                // setResponseType below replaces it with "code id_token".
                                authRequestBuilder = new net.openid.appauth.AuthorizationRequest.Builder(
                                        serviceConfiguration,
                                        clientId,
                                        scope,
                                        Uri.parse(AuthenticateActivity.this.redirectUri)
                                );

                                // Falls back to "fa" when the locale is null or the lookup throws;
                                // a device set to English yields "en".
                                String langCode = "fa";
                                try {
                                    Locale locale = getApplicationContext().getResources().getConfiguration().locale;
                                    if (locale != null)
                                        langCode = locale.getLanguage();
                                    Log.d("AccountLocale", langCode);
                                } catch (Exception e) {
                                    Log.d("AccountLocaleException", e.getMessage());
                                    e.printStackTrace();
                                }

                                authRequestBuilder.setScope(scope);
                                Preconditions.checkNotEmpty("code id_token", "expected response type cannot be null or empty");
                                authRequestBuilder.setResponseType("code id_token");
                                // This branch sends the language through the dedicated ui_locales
                                // field, which is appended explicitly below.
                                authRequestBuilder.setUiLocales(langCode);
                                net.openid.appauth.AuthorizationRequest authRequest = authRequestBuilder.build();

                                // Build the authorization URI from the builder's values
                                Map<String, String> additionalParameters =
                                        Collections.unmodifiableMap(new HashMap<String, String>(authRequest.additionalParameters));
                                // The URL is assembled by hand. Uri.Builder percent-encodes each
                                // value, so "code id_token" becomes code%20id_token and the
                                // redirect URI's "://" is escaped.
                                Uri.Builder uriBuilder = authRequest.configuration.authorizationEndpoint.buildUpon()
                                        .appendQueryParameter("redirect_uri", authRequest.redirectUri.toString())
                                        .appendQueryParameter("client_id", authRequest.clientId)
                                        .appendQueryParameter("response_type", authRequest.responseType);
                                UriUtil.appendQueryParameterIfNotNull(uriBuilder, "state", authRequest.state);
                                UriUtil.appendQueryParameterIfNotNull(uriBuilder, "nonce", authRequest.nonce);
                                UriUtil.appendQueryParameterIfNotNull(uriBuilder, "scope", authRequest.scope);
                                UriUtil.appendQueryParameterIfNotNull(uriBuilder, "ui_locales", authRequest.uiLocales);
                                // The challenge and its method are added only when the built
                                // request carries a code verifier.
                                if (authRequest.codeVerifier != null) {
                                    uriBuilder.appendQueryParameter("code_challenge", authRequest.codeVerifierChallenge)
                                            .appendQueryParameter("code_challenge_method", authRequest.codeVerifierChallengeMethod);
                                }
                                for (Map.Entry<String, String> entry : additionalParameters.entrySet()) {
                                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                                }

                                Uri req = uriBuilder.build();
                                // The username is sent as "username_base64:" followed by its
                                // Base64 text. appendQueryParameter percent-encodes that text,
                                // including the line break that Base64.DEFAULT appends.
                                if (!TextUtils.isEmpty(authAccount))
                                    req = req.buildUpon().appendQueryParameter("acr_values", "username_base64:"+Base64.encodeToString(authAccount.getBytes(),Base64.DEFAULT)).build();

                                // From here, navigation is driven by webViewClient until a
                                // redirect to redirectUri is intercepted.
                                webView.loadUrl(req.toString());

                            }
                        }, Origins.CONNECTIONS);

            }
        });
        else {
            // Pre-Lollipop path: CookieSyncManager must exist before CookieManager is used, and
            // removeAllCookie completes synchronously.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();

            // No connection builder is passed here, so AppAuth's default one is used.
            AuthorizationServiceConfiguration.fetchFromUrl(
                    Uri.parse(Origins.of("https://accounts.auth-portal.example/core/.well-known/openid-configuration")),
                    new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                        @Override
                        public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration config, AuthorizationException ex) {
                            if (ex != null){
                                finishWithError(AuthorizationException.GeneralErrors.NETWORK_ERROR.equals(ex) ?
                                        getString(R.string.message_network_unavailable) : ex.getMessage());
                                return;
                            }

                            serviceConfiguration = config;

                            net.openid.appauth.AuthorizationRequest.Builder authRequestBuilder;
                            authRequestBuilder = new net.openid.appauth.AuthorizationRequest.Builder(
                                    serviceConfiguration,
                                    clientId,
                                    scope,
                                    Uri.parse(AuthenticateActivity.this.redirectUri)
                            );

                            String langCode = "fa";
                            try {
                                Locale locale = getApplicationContext().getResources().getConfiguration().locale;
                                if (locale != null)
                                    langCode = locale.getLanguage();
                                Log.d("AccountLocale", langCode);
                            } catch (Exception e) {
                                Log.d("AccountLocaleException", e.getMessage());
                                e.printStackTrace();
                            }

                            authRequestBuilder.setScope(scope);
                            Preconditions.checkNotEmpty("code id_token", "expected response type cannot be null or empty");
                            authRequestBuilder.setResponseType("code id_token");
                            // Here ui_locales travels as an additional parameter, so the loop
                            // further down appends it; each branch emits it once.
                            authRequestBuilder.setAdditionalParameters(Collections.singletonMap("ui_locales", langCode));
                            net.openid.appauth.AuthorizationRequest authRequest = authRequestBuilder.build();

                            // Build the authorization URI from the builder's values
                            Map<String, String> additionalParameters =
                                    Collections.unmodifiableMap(new HashMap<String, String>(authRequest.additionalParameters));
                            Uri.Builder uriBuilder = authRequest.configuration.authorizationEndpoint.buildUpon()
                                    .appendQueryParameter("redirect_uri", authRequest.redirectUri.toString())
                                    .appendQueryParameter("client_id", authRequest.clientId)
                                    .appendQueryParameter("response_type", authRequest.responseType);
                            UriUtil.appendQueryParameterIfNotNull(uriBuilder, "state", authRequest.state);
                            UriUtil.appendQueryParameterIfNotNull(uriBuilder, "nonce", authRequest.nonce);
                            UriUtil.appendQueryParameterIfNotNull(uriBuilder, "scope", authRequest.scope);
                            if (authRequest.codeVerifier != null) {
                                uriBuilder.appendQueryParameter("code_challenge", authRequest.codeVerifierChallenge)
                                        .appendQueryParameter("code_challenge_method", authRequest.codeVerifierChallengeMethod);
                            }
                            for (Map.Entry<String, String> entry : additionalParameters.entrySet()) {
                                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                            }

                            Uri req = uriBuilder.build();
                            if (!TextUtils.isEmpty(authAccount))
                                req = req.buildUpon().appendQueryParameter("acr_values", "username_base64:"+Base64.encodeToString(authAccount.getBytes(),Base64.DEFAULT)).build();

                            webView.loadUrl(req.toString());

                        }
                    });
        }

    }

    /**
     * Initialised during construction, before onCreate runs. Its callbacks read redirectUri,
     * loadingMaster and serviceConfiguration only when they fire, by which time onCreate has set
     * the first two.
     */
    public WebViewClient webViewClient = new WebViewClient(){
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // The 250 ms delay lets the page render before the loading view is swapped out. If the
            // finished URL's scheme belongs to redirectUri, the loading view is restored, because
            // that page is the redirect being processed.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingMaster.showContent();
                    webView.scrollTo(0, 0);
                    Uri uri = Uri.parse(url);
                    if (redirectUri.contains(uri.getScheme()))
                        loadingMaster.showLoading();
                }
            }, 250);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every new navigation, including the intercepted redirect, shows the loading view
            // again.
            loadingMaster.showLoading();
        }

        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError sslError) {
            int errorMessage;
            switch(sslError.getPrimaryError()){
                case SslError.SSL_DATE_INVALID:
                    errorMessage = R.string.message_ssl_error_date_invalid;
                    break;
                case SslError.SSL_EXPIRED:
                    errorMessage = R.string.message_ssl_error_date_expired;
                    break;
                case SslError.SSL_IDMISMATCH:
                    errorMessage = R.string.message_ssl_error_date_idmismatch;
                    break;
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_INVALID:
                    errorMessage = R.string.message_ssl_error_invalid;
                    break;
                case SslError.SSL_UNTRUSTED:
                default:
                    errorMessage = R.string.message_ssl_error_untrusted;
            }
            // Cancelling tells the WebView not to proceed with the connection before the activity
            // finishes.
            handler.cancel();
            finishWithError(getString(errorMessage));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            url = url.replace("#", "?");
            final Uri uri = Uri.parse(url);
            // A match means the redirect's scheme appears as a substring of redirectUri.
            if (redirectUri.contains(uri.getScheme())) {

                // The redirect's code_challenge value, if present, is used as the code verifier
                // for the exchange.
                String param = uri.getQueryParameter("code_challenge");
                String authCode = uri.getQueryParameter("code");
                // Loading stays visible from here until the activity finishes.
                loadingMaster.showLoading();

                // Relies on serviceConfiguration from the discovery callback for the token
                // endpoint.
                TokenRequest.Builder builder = new TokenRequest.Builder(
                        serviceConfiguration,
                        clientId
                );

                Preconditions.checkNotEmpty("authorization_code", "grantType cannot be null or empty");
                builder.setGrantType("authorization_code");
                Uri tokenRedirectUri = Uri.parse(redirectUri);
                if (tokenRedirectUri != null) {
                    Preconditions.checkNotNull(tokenRedirectUri.getScheme(), "redirectUri must have a scheme");
                }
                builder.setRedirectUri(tokenRedirectUri);
                builder.setScope(scope);
                if (param != null) {
                    // Throws if the value does not meet AppAuth's verifier format; a missing value
                    // skips the check and leaves the verifier null.
                    CodeVerifierUtil.checkCodeVerifier(param);
                }
                builder.setCodeVerifier(param);
                // A null code passes this step; the authorization_code check below rejects it.
                if (authCode != null) {
                    Preconditions.checkNotEmpty(authCode, "authorization code must not be empty");
                }
                builder.setAuthorizationCode(authCode);

                // Validate the builder's values before creating the request
                String grantType = "authorization_code";
                if (grantType == null) {
                    if (authCode == null) {
                        throw new IllegalStateException("grant type not specified and cannot be inferred");
                    }
                    grantType = "authorization_code";
                }
                // With grantType fixed to "authorization_code", this is the effective rule: a
                // redirect without a code throws here, on the UI thread, before any request is
                // sent.
                if ("authorization_code".equals(grantType)) {
                    Preconditions.checkNotNull(authCode,
                            "authorization code must be specified for grant_type = authorization_code");
                }
                if ("refresh_token".equals(grantType)) {
                    Preconditions.checkNotNull(null, "refresh token must be specified for grant_type = refresh_token");
                }
                if (grantType.equals("authorization_code") && tokenRedirectUri == null) {
                    throw new IllegalStateException("no redirect URI specified on token request for code exchange");
                }

                // A new request and task are created for every intercepted redirect.
                TokenRequest request = builder.build();
                TokenRequestTask getToken = new TokenRequestTask(AuthenticateActivity.this, request);

                // Assigned before execute(), as TokenRequestTask requires.
                getToken.callback = new FutureCallback<TokenResponse>() {
                    @Override
                    public void onSuccess(TokenResponse authResponse) {
                        // Uses the new access token as the authorization header. Retrofit on
                        // Android delivers enqueue callbacks on the main thread, so the
                        // AccountManager calls and finish() below run there.
                        INoorService
                                .getWebApi()
                                .getUserInfo(AccountGeneral.authHeader(authResponse.accessToken))
                                .enqueue(new Callback<INoorUserData>() {
                                    @Override
                                    public void onResponse(Call<INoorUserData> call, Response<INoorUserData> response) {

                                        // The body is null for non-2xx responses, which sends the
                                        // flow to the user_data_not_received error.
                                        INoorUserData userData = response.body();
                                        if (userData != null) {
                                            // The preferred username becomes the account name, so
                                            // signing in again as the same user updates the same
                                            // account.
                                            String accountName = userData
                                                    .getPreferredUsername();
                                            Token token = Token.fromTokenResponse(authResponse);

                                            String userInfo = INoorService.gson.toJson(userData);


                                            final Account availableAccount;
                                            availableAccount = new Account(accountName,
                                                    "org.valrito.noormags");

                                            // Account equality compares both name and type, so
                                            // this finds an earlier sign-in by the same user.
                                            Boolean accountExists = false;
                                            Account[] registeredAccounts = accountManager.getAccountsByType("org.valrito.noormags");
                                            if (registeredAccounts != null)
                                                for (Account account : registeredAccounts) {
                                                    if (account.equals(availableAccount)) {
                                                        accountExists = true;
                                                        break;
                                                    }
                                                }

                                            if (!accountExists) {
                                                // A new account is added with an empty password and
                                                // no initial user data. An existing account is left
                                                // in place, and only its token and user data are
                                                // overwritten below.
                                                accountManager.addAccountExplicitly(availableAccount, "", null);
                                            }

                                            // Keys are namespaced by authType, so authType "full"
                                            // stores the refresh token under "refreshToken_full"
                                            // and tokens for different types coexist.
                                            accountManager.setAuthToken(availableAccount, authType, token.getAccessToken());
                                            accountManager.setUserData(availableAccount, "refreshToken_" + authType, token.getRefreshToken());
                                            accountManager.setUserData(availableAccount, "userInfo", userInfo);
                                            // Setting a user-data value to null removes that key
                                            // from the account.
                                            accountManager.setUserData(availableAccount, "userInfoHasChanged", null);
                                            accountManager.setUserData(availableAccount, "version", String.valueOf(1));
                                            // Listeners are told of the login before the activity
                                            // finishes.
                                            EventBus.getDefault().post(new INoorAccount.LoginEvent());
                                            Intent intent = new Intent();
                                            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, availableAccount.name);
                                            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, availableAccount.type);
                                            intent.putExtra(AccountManager.KEY_AUTHTOKEN, token.getAccessToken());
                                            intent.putExtra("account", availableAccount);
                                            intent.putExtra("authType", authType);
                                            intent.putExtra("version", 1);
                                            // The same bundle feeds the authenticator response and
                                            // the RESULT_OK activity result; its version 1 matches
                                            // the stored "version" user data.
                                            setAccountAuthenticatorResult(intent.getExtras());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else
                                            finishWithError(getString(R.string.user_data_not_received));
                                    }

                                    @Override
                                    public void onFailure(Call<INoorUserData> call, Throwable t) {
                                        finishWithError(getString(R.string.user_data_not_received));
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String message) {
                        // Receives the generic message from onPostExecute when the token exchange
                        // returned no response.
                        finishWithError(message);
                    }
                };

                // Runs the code exchange on a background thread; the user-info call and account
                // writes follow from the callback.
                getToken.execute();

                // Returning true stops the WebView from trying to load the custom-scheme URL
                // itself.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };
}
