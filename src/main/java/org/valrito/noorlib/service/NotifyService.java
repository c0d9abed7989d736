/*
 * Reports notification clicks to the library API as a form-encoded POST carrying the notification
 * id. The constructor builds an OkHttp client with 8-second connect, read and write timeouts and
 * full body logging. It wires that client into a Retrofit instance with a Gson converter and
 * creates the Api proxy from it.
 */
package org.valrito.noorlib.service;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.valrito.android.net.Origins;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class NotifyService {
    public static NotifyService instance;
    public Api api;

    public NotifyService() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(8L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(8L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(8L, TimeUnit.SECONDS);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        clientBuilder.addInterceptor(loggingInterceptor);
        OkHttpClient okHttpClient = new OkHttpClient(clientBuilder);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(Origins.of("https://api.library.example/api/v1/"));
        retrofitBuilder.client(okHttpClient);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        Retrofit retrofit = retrofitBuilder.build();
        api = retrofit.create(Api.class);
    }

    /**
     * Blocks until the server answers or a timeout hits, so it must run off the main thread.
     * IOException failures are printed and swallowed, and the response is not inspected.
     */
    public final void reportNotificationClick(int id) {
        try {
            api.postNotificationClick(id).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface Api {

        @FormUrlEncoded
        @POST("notif/click")
        Call<Object> postNotificationClick(@Field("id") int id);
    }
}
