package com.cyvivia.kakh.remote.data;

import android.os.Handler;
import android.os.Looper;

import com.cyvivia.kakh.remote.data.request.RetrofitService;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.NetworkConnectionInterceptor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app. The base URL is Const.BASE_URL unless the system property
 * "kakh.base_url" points the app at another server (e.g. the backend stand-in on this machine).
 */
public class RetrofitInstance {

    private static Retrofit retrofit;
    private static RetrofitService service;

    public static Retrofit retrofit() {
        if (retrofit == null) {
            Handler mainThread = new Handler(Looper.getMainLooper());
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new NetworkConnectionInterceptor(G.context))
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("kakh.base_url", Const.BASE_URL))
                    .client(client)
                    // callbacks on the main thread, as Retrofit gives them on a device
                    .callbackExecutor(mainThread::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static RetrofitService getInstance() {
        if (service == null)
            service = retrofit().create(RetrofitService.class);
        return service;
    }
}
