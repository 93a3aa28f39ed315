package dhn.test.com.network;

import a.x;

import c.m;

import dhn.test.android.tracking.Tracker;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    static x okHttpClient;

    static Tracker urlProvider=new Tracker();
    /**
     * Read once when the class loads, so a later change in the tracker's base URL will not reach
     * the instance built below.
     */
    public static final String baseUrl = urlProvider.getBaseUrl();
    private static m retrofit = null;

    /**
     * A new client is built on every call, but the retrofit instance is only created on the first
     * call, so later calls keep the first client and these per-call settings are discarded.
     */
    public static m getRetrofit() {


        a.b.a_2 logging = new a.b.a_2();

// set your desired log level
        logging.a(a.b.a_2.a_3.BODY);

        okHttpClient = new x.a_2()
                .a(false)
                .b(60, TimeUnit.SECONDS)
                .a(60, TimeUnit.SECONDS)
                  .a(logging)
                .a();

        if (retrofit == null) {
            retrofit = new m.a_2()
                    .a(baseUrl)
                    .a(c.a.a.a_2.a())
                    .a(okHttpClient)
                    .a();
        }
        System.out.print("retrofit==>" + retrofit);
        return retrofit;
    }
}
