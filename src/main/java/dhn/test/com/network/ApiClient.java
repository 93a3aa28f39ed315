/*
 * Hands out one shared Retrofit instance, built on first use against a base URL that a Tracker
 * supplies once at class load. Each getRetrofit call builds a fresh OkHttpClient that logs full
 * bodies and uses 60-second timeouts, but only the client from the first call is attached to the
 * cached Retrofit.
 */
package dhn.test.com.network;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import dhn.test.android.tracking.Tracker;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    static OkHttpClient okHttpClient;

    static Tracker urlProvider=new Tracker();
    public static final String baseUrl = urlProvider.getBaseUrl();
    private static Retrofit retrofit = null;

    public static Retrofit getRetrofit() {


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

// set your desired log level
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A new client is built on every call and stored in okHttpClient, but a Retrofit that is
        // already cached keeps the client it was created with.
        okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                  .addInterceptor(logging)
                .build();

        // Retrofit is created only once, so baseUrl and the Gson converter are fixed for the life
        // of the process.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        System.out.print("retrofit==>" + retrofit);
        return retrofit;
    }
}
