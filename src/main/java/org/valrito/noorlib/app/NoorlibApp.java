/*
 * Sets up process-wide services at startup and exposes them through static fields: a Retrofit
 * WebApi over a configured OkHttp client, analytics, the locale manager and the application
 * context. attachBaseContext runs before onCreate and applies the language stored under
 * language_key, defaulting to "fa". The OkHttp interceptor adds auth and device headers for
 * logged-in users, and authorizeRequest builds a retry request carrying a refreshed token. webApi,
 * analytics and appContext stay null until onCreate has run.
 */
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
import org.valrito.noorlib.service.Service.DateTypeAdapter;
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
     * Retries only when the failed request had no Authorization header or carried the current
     * token. If the header holds some other token, null is returned without refreshing. A
     * successful refresh yields a copy of the request with the header replaced. When the refresh
     * fails and the account is no longer logged in, UserNotLoggedInEvent is posted. A null result
     * means no retry request is built.
     */
    public static Request authorizeRequest(Response response) {
        String header = response.request().header("Authorization");
        if (header == null || header.equals(AccountGeneral.authHeader(INoorAccount.getInstance().getCurrentAuthToken()))) {
            if (INoorAccount.getInstance().refreshToken()) {
                // retry request
                Request.Builder builder = response.request().newBuilder();
                builder.header("Authorization", AccountGeneral.authHeader(INoorAccount.getInstance().getCurrentAuthToken()));

                return builder.build();
            }
            if (!INoorAccount.getInstance().isLoggedIn()) {
                EventBus.getDefault().post(new UserNotLoggedInEvent());
            }
        }
        return null;
    }

    @Override
    public final void attachBaseContext(Context base) {
        // The manager is created here rather than in onCreate, because the base context needs its
        // preferences before onCreate runs.
        localeManager = new LocaleManager(base);
        super.attachBaseContext(LocaleManager.setLocale(base, localeManager.preferences.getString("language_key", "fa")));
    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can reset the locale, so the stored language is applied again.
        LocaleManager.setLocale(this, localeManager.preferences.getString("language_key", "fa"));
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Set first, because Error.getMessage and later steps in this method read it.
        appContext = getApplicationContext();

        GsonBuilder builder = new GsonBuilder();
        // Null fields are written out as JSON nulls instead of being dropped.
        builder.serializeNulls();
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());

        Gson gson = builder.create();

        Dispatcher dispatcher = new Dispatcher();
        dispatcher.executorService();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        clientBuilder.readTimeout(10, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(10, TimeUnit.SECONDS);
        // Headers are added only when logged in. addHeader appends to the request, whereas
        // authorizeRequest replaces the header.
        clientBuilder.addInterceptor(chain -> {
            Response response;

            if (INoorAccount.getInstance().isLoggedIn()) {
                Request.Builder requestBuilder = chain.request().newBuilder();
                requestBuilder.addHeader("Authorization", AccountGeneral.authHeader(INoorAccount.getInstance().getCurrentAuthToken()));
                requestBuilder.addHeader("Device-id", Configuration.getInstance().getDeviceId2());
                response = chain.proceed(requestBuilder.build());
            } else {
                response = chain.proceed(chain.request());
            }

            return response;
        });

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // headers and bodies carry the auth token, so only request lines are logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        clientBuilder.addInterceptor(logging);
        // OkHttp hands authentication challenges to this authenticator.
        clientBuilder.authenticator(new android.support.v4.media.TokenRefreshAuthenticator());

        clientBuilder.dispatcher(dispatcher);

        OkHttpClient client = clientBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
        retrofitBuilder.baseUrl(Origins.of("https://library.example/presentation/api/v2/"));
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(converterFactory);

        webApi = retrofitBuilder.build()
                .create(WebApi.class);

        // Creates the account singleton that the interceptor and authorizeRequest reach through
        // getInstance.
        INoorAccount.createInstance(appContext, ClientConfig.encodedFirst, ClientConfig.encodedSecond);

        //Firebase
        FirebaseMessaging.getInstance().getToken();
        analytics = FirebaseAnalytics.getInstance(this);

        //ToastBuilder
        ToastBuilder toastBuilder = ToastBuilder.getInstance();
        // Clears earlier toast settings before the font and small text size are applied.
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

        // Uses the same preference key and "fa" default as attachBaseContext, so both locale paths
        // agree.
        Lingver.init(this, localeManager.preferences.getString("language_key", "fa"));

        // The theme cached by CacheManagerNL decides night mode for the whole app.
        if (CacheManagerNL.getInstance().getTheme().equals(ThemeEnum.Night)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
