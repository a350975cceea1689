/*
 * Keeps one Retrofit in a static field, built at class load and rebuilt whenever the property
 * names another address.
 */
package com.garvirix.prosignals.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.garvirix.prosignals.utils.MyConstant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the signals backend, read as ApiClient.client or ApiClient.getClient().
 * The backend's address is the system property "prosignals.backend.url", MyConstant.BASE_URL
 * when it is not set. Callbacks run on the main thread, as the screens that get them expect.
 */
public class ApiClient {
    public static final String BASE_URL_PROPERTY = "prosignals.backend.url";

    public static Retrofit client;

    static {
        // Runs at class load, so client is already set when the field is first read.
        getClient();
    }

    public static Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, MyConstant.BASE_URL);
        // A property change takes effect only on the next getClient call; code that reads client
        // directly keeps the old instance until then.
        if (client == null || !client.baseUrl().toString().equals(baseUrl)) {
            // Retrofit's builder rejects a base URL that does not end in a slash, so the property
            // value needs one.
            client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return client;
    }
}
