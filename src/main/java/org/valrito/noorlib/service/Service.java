/*
 * Builds a single Retrofit client for the web API and runs its calls with uniform error handling.
 * The constructor sets up Gson with DateTypeAdapter, an OkHttp client with the auth and logging
 * interceptors, and a main-thread callback executor, then creates the WebApi proxy. execute and
 * executeList block and fold errors into a result object. enqueue and requestDownloadList report
 * to a ServiceResultCallback. All of them parse error bodies with the shared gson.
 */
package org.valrito.noorlib.service;

import androidx.appcompat.widget.ServiceAuthenticator;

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
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.valrito.account.INoorAccount;
import org.valrito.android.net.Origins;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.DataResultList;
import org.valrito.noorlib.app.net.DownloadListBasedOnBook;
import org.valrito.noorlib.app.net.StatusCode;
import org.valrito.noorlib.util.FireBaseEventUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Service {

    /**
     * Created lazily by the synchronized getInstance. The constructor is public as well, so other
     * instances with their own client can exist.
     */
    public static Service instance;
    public WebApi webApi;
    public Gson gson;

    public static synchronized Service getInstance() {
        if (instance == null)
            instance = new Service();
        return instance;
    }

    public Service() {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        gson = gsonBuilder.create();

        // Create a dispatcher
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.executorService();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Connect, read and write timeouts are 10 seconds each. A slower server ends in onFailure
        // or in the exception branch of execute.
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        clientBuilder.readTimeout(10, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(10, TimeUnit.SECONDS);
        // This is added before the logging interceptor, so the logged request already carries the
        // auth headers. That is why Authorization is redacted below.
        clientBuilder.addInterceptor(new AuthInterceptor());
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Keep the auth token out of the logs
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addInterceptor(loggingInterceptor);
        clientBuilder.authenticator(new ServiceAuthenticator());
        clientBuilder.dispatcher(dispatcher);
        OkHttpClient client = new OkHttpClient(clientBuilder);

        Retrofit.Builder builder = new Retrofit.Builder();
        GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
        builder.baseUrl(Origins.of("https://api.example/presentation/api/v2/"));
        builder.client(client);
        // enqueue callbacks are posted to the main looper, so ServiceResultCallback methods run on
        // the UI thread. The synchronous execute is not affected.
        builder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
        builder.addConverterFactory(converterFactory);
        Retrofit retrofit = builder.build();

        webApi = retrofit.create(WebApi.class);
    }

    /**
     * Blocks the calling thread until the reply arrives, so it belongs off the main thread. A 2xx
     * reply returns the body as Retrofit gives it, which may be null. A non-2xx reply becomes a
     * DataResult with the error body's errorCode and message, or code 0 with the unknown-error
     * string if that body is unreadable. An exception from the call is wrapped by the Throwable
     * constructor.
     */
    public final <T> DataResult<T> execute(final Call<DataResult<T>> call) {

        DataResult<T> result = null;
        try {
            Response<DataResult<T>> response = call.execute();
            if (response.isSuccessful())
                return response.body();
            else {
                try {
                    // When response.isSuccessful() is false, the error body is read as a plain DataResult.
                    // Only its errorCode and message are kept, so T plays no part here.
                    DataResult e = gson.fromJson(response.errorBody().string(), DataResult.class);
                    FireBaseEventUtil.logRequestError(call, null);
                    result = new DataResult<T>(e.errorCode, e.message);
                } catch (Throwable t) {
                    FireBaseEventUtil.logRequestError(call, new Exception(t));
                    result = new DataResult<T>(0, NoorlibApp.appContext.getString(R.string.message_unkown_error));
                }
            }
        } catch (Throwable t) {
            result = new DataResult<T>(t);
        }

        return result;
    }

    /**
     * Follows the same flow as execute for list replies. Unlike execute, it also logs an exception
     * from the call itself before wrapping it.
     */
    public final <T> DataResultList<T> executeList(final Call<DataResultList<T>> call) {

        DataResultList<T> result = null;
        try {
            Response<DataResultList<T>> response = call.execute();
            if (response.isSuccessful())
                return response.body();
            else {
                try {
                    DataResult e = gson.fromJson(response.errorBody().string(), DataResult.class);
                    FireBaseEventUtil.logRequestError(call, null);
                    result = new DataResultList<T>(e.errorCode, e.message);

                } catch (Throwable t) {
                    FireBaseEventUtil.logRequestError(call, new Exception(t));
                    result = new DataResultList<T>(0, NoorlibApp.appContext.getString(R.string.message_unkown_error));
                }

            }
        } catch (Throwable t) {
            FireBaseEventUtil.logRequestError(call, new Exception(t));
            result = new DataResultList<T>(t);
        }

        return result;
    }

    /**
     * Runs the call asynchronously. onSuccess receives only the data, onEmpty covers 2xx replies
     * without usable data, and onError gets the server's message or a fallback text.
     */
    public final <T> void enqueue(final Call<DataResult<T>> call,
                                  final ServiceResultCallback<T> callback) {
        call.enqueue(new Callback<DataResult<T>>() {
            @Override
            public void onResponse(Call<DataResult<T>> call, Response<DataResult<T>> response) {
                // A response that passes response.isSuccessful() but has a non-OK statusCode or null data
                // goes to onEmpty, not onError.
                if (response.isSuccessful() && response.body() != null &&
                        response.body().statusCode == StatusCode.OK && response.body().data != null) {
                    callback.onSuccess(response.body().data);
                } else if (response.isSuccessful()) {
                    callback.onEmpty();
                } else {
                    try {
                        DataResult errorResult = gson.fromJson(response.errorBody().string(), DataResult.class);
                        FireBaseEventUtil.logRequestError(call, null);
                        callback.onError(errorResult.message);
                    } catch (Throwable t) {
                        callback.onError(NoorlibApp.appContext.getString(R.string.message_unkown_error));
                        FireBaseEventUtil.logRequestError(call, new Exception(t));
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResult<T>> call, Throwable t) {
                // Transport failures such as timeouts are turned into a message by
                // Error.fromException and then logged.
                callback.onError(org.valrito.noorlib.app.Error.fromException(t).getMessage());
                FireBaseEventUtil.logRequestError(call, new Exception(t));
            }
        });
    }

    /**
     * Fetches one page of a book's download list. The limit is fixed at 10 and is sent with the
     * caller's offset and the current account's userId. DownloadListCallback is typed for
     * DataResultList<Object>, so it is cast through the raw Callback type to fit this call.
     */
    public final void requestDownloadList(long bookId, int offset, final ServiceResultCallback callback) {
        int limit = 10;
        webApi.getDownloadListByBook(bookId,
                INoorAccount.getInstance().userId,
                offset, limit)
                .enqueue((Callback<DataResultList<DownloadListBasedOnBook>>) (Callback) new DownloadListCallback(this, callback));
    }

    /**
     * Reads a date by trying three patterns in turn: date-time, date-time with milliseconds, then
     * date only. It returns null when none of them parses. It writes dates in the date-time
     * pattern, so milliseconds are dropped on output.
     */
    public static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        public DateTypeAdapter() {
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Date date;
            try {
                // A new SimpleDateFormat per call means no instance of this non-thread-safe class
                // is shared between threads. Locale.US keeps parsing independent of the device
                // locale.
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                        Locale.US).parse(json.getAsString());
            } catch (ParseException e) {
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
                            Locale.US).parse(json.getAsString());
                } catch (ParseException e2) {
                    try {
                        // A date-only string has no 'T', so it fails both earlier patterns and is
                        // read here as midnight in the default time zone.
                        date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(json.getAsString());
                    } catch (ParseException e3) {
                        // Text that cannot be parsed yields null rather than an exception, so the
                        // Gson field ends up null.
                        date = null;
                    }
                }
            }

            return date;
        }

        @Override
        public JsonPrimitive serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // Uses the default time zone, the same one deserialize reads this pattern with.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String formattedDateString = simpleDateFormat.format(src);
            return new JsonPrimitive(formattedDateString);
        }
    }
}
