/*
 * Gives the app one shared AccountManager and drives sign-in around it. The constructor points the
 * manager at a stub service, startMain wires it into MainActivity, startSignIn runs the
 * authenticator and opens AuthenticateActivity, and logIn posts the web login form. Tests call
 * them in that order and end with finishSignIn.
 */
package org.valrito.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManager;
import android.accounts.IAccountManagerResponse;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.app.activity.MainActivity;

/**
 * Plays Android's account service where Robolectric's AccountManager leaves it out. Robolectric
 * keeps one account store per context and runs no authenticator; Android has one store, runs the
 * authenticator that the manifest registers and starts the activity its intent names.
 */
public final class AccountService {

    public static final String TYPE = "org.valrito.noormags";

    public final Context app = RuntimeEnvironment.getApplication();
    public final AccountManager accounts = AccountManager.get(app);

    public AccountService() {
        shadowOf(accounts).addAuthenticator(TYPE);
        // getAuthTokenByFeatures asks the service for an account first: there is none yet
        IAccountManager service = (IAccountManager) Proxy.newProxyInstance(IAccountManager.class.getClassLoader(),
                new Class<?>[]{IAccountManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getAccountByTypeAndFeatures")) {
                        ((IAccountManagerResponse) args[0]).onResult(new Bundle());
                    }
                    return null;
                });
        // Reruns AccountManager's real constructor on the existing object, so the same instance
        // now talks to the proxy.
        Shadow.invokeConstructor(AccountManager.class, accounts, ClassParameter.from(Context.class, app),
                ClassParameter.from(IAccountManager.class, service));
    }

    /** MainActivity, whose context reaches the application's account store. */
    public MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Context context = controller.get();
        // Unwraps the activity's ContextWrapper layers down to its base ContextImpl, where system
        // services are looked up.
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((ShadowContextImpl) Shadow.extract(context)).setSystemService(Context.ACCOUNT_SERVICE, accounts);
        return controller.start().resume().visible().get();
    }

    /** Runs the app's authenticator for the add-account request the app made and starts its activity. */
    public AuthenticateActivity startSignIn() throws Exception {
        // Blocks until the app has made an add-account request; getNextAddAccountOptions then
        // consumes that request's options.
        AppTestCase.waitFor(() -> shadowOf(accounts).peekNextAddAccountOptions() != null);
        return startSignIn("noorlib.ir", shadowOf(accounts).getNextAddAccountOptions());
    }

    /** Binds the app's authenticator as the manifest registers it, asks it to add an account and starts its activity. */
    public AuthenticateActivity startSignIn(String authTokenType, Bundle options) throws Exception {
        // The authenticator's binder checks its caller for ACCOUNT_MANAGER before it runs
        // addAccount.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Bundle[] result = new Bundle[1];
        // The stub returned by onBind lives in the same process, so addAccount runs at once and
        // onResult fills result[0] before the next statement. An error or a continued answer
        // leaves result[0] null, and the next line then fails.
        IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(INoorAuthenticatorService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle value) {
                        result[0] = value;
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                }, TYPE, authTokenType, null, options);
        // The result's KEY_INTENT names AuthenticateActivity with its extras, and setup() takes
        // the activity through to a resumed, visible state.
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class,
                (Intent) result[0].getParcelable(AccountManager.KEY_INTENT)).setup().get();
        AppTestCase.waitFor(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
        return activity;
    }

    /** Answers the app's add-account request with the account the sign-in ended with. */
    public void finishSignIn(String name) {
        shadowOf(accounts).addAccount(new Account(name, TYPE));
    }

    /**
     * Acts as the WebView's user: opens the login page the activity loaded and posts its form. A
     * redirect goes to the activity's WebViewClient; a page that comes back instead is reported
     * loaded and returned.
     */
    public static String logIn(AuthenticateActivity activity, String user, String password) throws IOException {
        WebView webView = activity.webView;
        // Redirects are not followed, so the post's Location header can be passed to the
        // activity's WebViewClient the way a WebView would pass it.
        OkHttpClient http = new OkHttpClient.Builder().followRedirects(false).build();
        String page;
        try (Response response = http.newCall(new Request.Builder().url(shadowOf(webView).getLastLoadedUrl()).build()).execute()) {
            page = response.body().string();
        }
        FormBody.Builder form = new FormBody.Builder();
        // A hidden input is found only if it is written with type, name and value in this order
        // and in double quotes.
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
            form.add(hidden.group(1), hidden.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(page);
        // If the page has no such form, find() is false and group(1) throws IllegalStateException.
        action.find();
        // Keeps only the scheme and host of the loaded URL and appends the action, which must
        // therefore be a path starting with a slash.
        String url = shadowOf(webView).getLastLoadedUrl().replaceAll("^(https?://[^/]+).*", "$1") + action.group(1);
        try (Response response = http.newCall(new Request.Builder().url(url)
                .post(form.add("username", user).add("password", password).build()).build()).execute()) {
            String location = response.header("Location");
            if (location != null) {
                // The redirect target goes to the client as a link the WebView would follow, and
                // no page is returned.
                shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
                return null;
            }
            // No redirect means the form page came back, so it is reported to the client as a
            // finished load.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            return response.body().string();
        }
    }
}
