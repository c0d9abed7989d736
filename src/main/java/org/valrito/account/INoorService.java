/*
 * Builds on first use one Retrofit client for the accounts server, with two endpoints: the token
 * request used for refresh and the userinfo request. A single Gson instance with a Date adapter
 * serves both Retrofit and INoorAccount's stored JSON. Callbacks of enqueued calls are posted to
 * the main thread.
 */
package org.valrito.account;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.valrito.android.net.Origins;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

class INoorService {

    public INoorWebApi webApi;

    public static INoorService instance;

    public static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        // This adapter handles every Date, so its formats decide how dates are read and written.
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        builder.serializeSpecialFloatingPointValues();
        gson = builder.create();
    }

    public INoorService() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(logging);
        // OkHttp consults this authenticator when a response comes back as 401.
        client.authenticator(new AccountAuthenticator());
        OkHttpClient httpClient = client.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(Origins.of("https://accounts.portal.example"));
        retrofitBuilder.client(httpClient);
        // Enqueued calls, such as the userinfo fetch, report on the main looper and so can touch
        // views and preferences.
        retrofitBuilder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        Retrofit retrofit = retrofitBuilder.build();
        webApi = retrofit.create(INoorWebApi.class);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still build one client.
     */
    public static synchronized INoorWebApi getWebApi() {
        if (instance == null)
            instance = new INoorService();
        return instance.webApi;
    }

    public interface INoorWebApi {
        /**
         * Sent form-encoded; INoorAccount.refreshToken uses the grant type "refresh_token".
         */
        @FormUrlEncoded
        @POST("/core/connect/token")
        Call<Token> requestToken(
                @Field("client_id") String clientId,
                @Field("client_secret") String clientSecret,
                @Field("refresh_token") String refreshToken,
                @Field("grant_type") String grantType);

        @GET("/core/connect/userinfo")
        Call<INoorUserData> getUserInfo(@Header("Authorization") String authorization);
    }

    public static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        private DateTypeAdapter() {
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getAsString().replaceAll("T", " "));
            } catch (ParseException ignored) {
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(json.getAsString().replaceAll("T", " "));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return date;
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Formats in the device's default time zone and drops milliseconds.
            String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(src);
            return new JsonPrimitive(dateStr);
        }
    }

}
