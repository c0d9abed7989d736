/*
 * Lazily builds one shared Gson and one Retrofit API for the update service. getWebApi reuses
 * getGson, so responses and the JSON stored by the update screen share one date pattern. Retrofit
 * callbacks are posted to the main looper, so they can touch views directly. Results are wrapped
 * in ServiceResult, whose fields accept either capitalized or lowercase keys.
 */
package org.valrito.applicationupdate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import okhttp3.OkHttpClient;

import org.valrito.android.net.Origins;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public final class WebService {

    public interface WebApi {
        @GET("version")
        Call<ServiceResult<AppVersion>> getVersion(@Query("appId") String applicationId,
                                                   @Query("sdkVersion") int sdkVersion);
    }

    public static WebApi webApi;

    public static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Every Date read or written through this Gson uses this exact pattern. Changing it
            // would stop values already stored in the old pattern from parsing.
            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
            gson = gsonBuilder.create();
        }
        return gson;
    }

    public static synchronized WebApi getWebApi() {
        if (webApi == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            OkHttpClient client = clientBuilder.build();

            final GsonConverterFactory converterFactory = GsonConverterFactory.create(getGson());

            final Retrofit.Builder retrofit = new Retrofit.Builder();
            retrofit.baseUrl(Origins.of("https://updates.example/api/v1/"));
            retrofit.callFactory(client);
            // Retrofit runs callbacks on this executor. Posting through a main-looper Handler puts
            // onResponse and onFailure on the UI thread.
            retrofit.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
            retrofit.addConverterFactory(converterFactory);

            webApi = retrofit.build().create(WebApi.class);
        }
        return webApi;
    }

    /**
     * Gson fills the private fields by reflection, so there are getters but no setters.
     */
    public static class ServiceResult<T> {
        @SerializedName(value = "Data", alternate = "data")
        private T data;
        @SerializedName(value = "Message", alternate = "message")
        private String message;

        public final T getData() {
            return data;
        }

        public final String getMessage() {
            return message;
        }
    }
}
