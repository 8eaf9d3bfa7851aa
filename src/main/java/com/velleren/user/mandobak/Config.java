package com.velleren.user.mandobak;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for both Api_Service interfaces. The server is a setting: the system property
 * "mandobak.server", by default the backend on this machine.
 */
public class Config {

    private static Retrofit retrofit;

    public static String getBaseUrl() {
        return System.getProperty("mandobak.server", "http://localhost:8080/system/api/");
    }

    public static Retrofit getClient() {
        String baseUrl = getBaseUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Handler handler = new Handler(Looper.getMainLooper());
            // Retrofit only picks the main thread for callbacks on a Dalvik VM; ask for it here.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(handler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
