/*
 * OkHttp interceptor that fails a request with an IOException before it is sent whenever the
 * device reports no connected active network.
 */
package com.cyvivia.kakh.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkConnectionInterceptor implements Interceptor {
    private Context mContext;

    public NetworkConnectionInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!isConnected()) {
            // HandleError's failure handlers look for the message "No network" in order to show
            // the no-internet text.
            throw new IOException("No network");
        }
        Request.Builder builder = chain.request().newBuilder();
        Request request = builder.build();
        return chain.proceed(request);
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        // A missing ConnectivityManager and an absent active network both count as disconnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
