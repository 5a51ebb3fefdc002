/*
 * Builds a single shared Retrofit ApiService on the first call and returns that same instance on
 * every later call. Under it, the OkHttp client logs each request at BASIC level and gives up on
 * connects after 15 seconds. It also keeps cookies through a CookieManager that accepts all
 * cookies and stores them in a PersistentCookieStore, so every request made through the service
 * shares one cookie store.
 */
package com.lanmerex.wosbblibrary.app.api;

import android.content.Context;

import com.lanmerex.wosbblibrary.app.config.AppConstants;
import okhttp3.logging.HttpLoggingInterceptor;
import com.lanmerex.wosbblibrary.utils.cookie.PersistentCookieStore;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.internal.JavaNetCookieJar;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.RxJavaCallAdapterFactory;

public class ApiClient {

    private static ApiService api;

    /**
     * Not synchronized. The context matters only on the call that builds the client, where it goes
     * to the cookie store; later calls ignore it.
     */
    public static ApiService getApi(Context context) {

        if (api == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // Request bodies carry passwords, so only request lines are logged
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            CookieManager cookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
            OkHttpClient client =  new OkHttpClient()
                        .newBuilder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .cookieJar(new JavaNetCookieJar(cookieManager))
                        .addInterceptor(interceptor)
                        .build();
            // Replies are parsed with Gson. The RxJava call adapter is registered next to the
            // built-in Call support that ApiService's methods return.
            api = new Retrofit.Builder()
                    .baseUrl(AppConstants.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client)
                    .build().create(ApiService.class);
        }
        return api;
    }
}
