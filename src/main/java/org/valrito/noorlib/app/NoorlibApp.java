package org.valrito.noorlib.app;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.yariksoffice.lingver.Lingver;

import icepick.Icepick;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.valrito.account.AccountGeneral;
import org.valrito.account.INoorAccount;
import org.valrito.android.net.Origins;
import org.valrito.android.text.Fonts;
import org.valrito.android.widget.ToastBuilder;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.UserNotLoggedInEvent;
import org.valrito.noorlib.app.net.enumeration.ThemeEnum;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.WebApi;
import org.valrito.noorlib.util.LocaleManager;
import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NoorlibApp extends MultiDexApplication  {
    public static WebApi webApi;
    public static FirebaseAnalytics analytics;
    public static LocaleManager localeManager;
    public static Context appContext;

    /**
     * Builds a retry only when the failed request had no Authorization header or carried the
     * current token, and the refresh succeeds. Otherwise it returns null, so no retry is made. A
     * request signed with an older token also gets null.
     */
    public static Request authorizeRequest(Response response) {
        String header = response.d().a("Authorization");
        if (header == null || header.equals(AccountGeneral.authHeader(INoorAccount.getInstance().getCurrentAuthToken()))) {
            if (INoorAccount.getInstance().refreshToken()) {
                // retry request
                Request.Builder builder = response.d().b();
                // The header is rebuilt after the refresh, so the retry carries the new token.
                builder.c("Authorization", AccountGeneral.authHeader(INoorAccount.getInstance().getCurrentAuthToken()));

                return builder.b();
            }
            // The logged-out event fires only when the refresh failed and the account is no longer
            // logged in.
            if (!INoorAccount.getInstance().isLoggedIn()) {
                EventBus.b().e(new UserNotLoggedInEvent());
            }
        }
        return null;
    }

    @Override
    public final void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so localeManager exists for
        // onConfigurationChanged and onCreate. The language defaults to "fa" when none is stored.
        localeManager = new LocaleManager(base);
        super.attachBaseContext(LocaleManager.setLocale(base, localeManager.prefs.getString("language_key", "fa")));
    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language so a configuration change does not leave the system locale
        // in place.
        LocaleManager.setLocale(this, localeManager.prefs.getString("language_key", "fa"));
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Set first. Error.getMessage and later steps read appContext.
        appContext = getApplicationContext();

        GsonBuilder builder = new GsonBuilder();
        builder.c();
        builder.b(new DateTypeAdapter(), Date.class);

        Gson gson = builder.a();

        Dispatcher dispatcher = new Dispatcher();
        dispatcher.c();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Each of the three timeouts is 10 seconds.
        clientBuilder.g(10, TimeUnit.SECONDS);
        clientBuilder.d(10, TimeUnit.SECONDS);
        clientBuilder.f(10, TimeUnit.SECONDS);
        // Headers are added only while logged in, and the token is read per request, so a
        // refreshed token applies to later calls. Logged-out requests pass through unchanged.
        clientBuilder.a(chain -> {
            Response response;

            if (INoorAccount.getInstance().isLoggedIn()) {
                Request.Builder builder1 = chain.d().b();
                builder1.a("Authorization", AccountGeneral.authHeader(INoorAccount.getInstance().getCurrentAuthToken()));
                builder1.a("Device-id", Configuration.getInstance().getDeviceId2());
                response = chain.a(builder1.b());
            } else {
                response = chain.a(chain.d());
            }

            return response;
        });

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // headers and bodies carry the auth token, so only request lines are logged
        logging.c(HttpLoggingInterceptor.Level.BASIC);
        clientBuilder.a(logging);
        clientBuilder.b(new android.support.v4.media.b());

        clientBuilder.e(dispatcher);

        OkHttpClient client = clientBuilder.c();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        GsonConverterFactory converterFactory = GsonConverterFactory.c(gson);
        retrofitBuilder.b(Origins.of("https://library.example/presentation/api/v2/"));
        retrofitBuilder.d(client);
        retrofitBuilder.a(converterFactory);

        webApi = retrofitBuilder.c()
                .b(WebApi.class);

        // The interceptor and authorizeRequest depend on this instance through
        // INoorAccount.getInstance().
        INoorAccount.createInstance(appContext, ClientConfig.encodedFirst, ClientConfig.encodedSecond);

        //Firebase
        FirebaseMessaging.getInstance().getToken();
        analytics = FirebaseAnalytics.getInstance(this);

        //ToastBuilder
        ToastBuilder toastBuilder = ToastBuilder.getInstance();
        toastBuilder.reset();
        toastBuilder.setTypeface(Fonts.fontLight.getTypeface(this));
        toastBuilder.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.text_size_small));

        //Bridge
        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void saveInstanceState(Object target, Bundle state) {
                Icepick.saveInstanceState(target, state);
            }

            @Override
            public void restoreInstanceState(Object target, Bundle state) {
                Icepick.restoreInstanceState(target, state);
            }
        });

        // Uses the same key and "fa" default as attachBaseContext; keep them in step.
        Lingver.init(this, localeManager.prefs.getString("language_key", "fa"));

        // Any theme other than Night gives day mode.
        if (CacheManagerNL.getInstance().getTheme().equals(ThemeEnum.Night)) {
            AppCompatDelegate.A(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.A(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
