/*
 * Fetches a Stats object from the remote API using the stored token and delivers it through
 * LiveData. getInstance lazily creates the single repository. getStats starts an asynchronous
 * Retrofit call and returns its LiveData before the response arrives; the callback then sets
 * either the body or a value that HandleError builds.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.Stats;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.utils.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatsRepository {
    private static StatsRepository statsRepository;

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized StatsRepository getInstance() {
        if (statsRepository == null) {
            statsRepository = new StatsRepository();
        }
        return statsRepository;
    }


    /**
     * Each call creates its own LiveData and SharedPref and sends a new request; nothing is cached
     * between calls.
     */
    public LiveData<ResponseDataObject<Stats>> getStats() {
        MutableLiveData<ResponseDataObject<Stats>> data = new MutableLiveData<ResponseDataObject<Stats>>();
        SharedPref sharedPref = new SharedPref(G.context);
        RetrofitInstance.getInstance().
                stats(
                        sharedPref.getToken()
                )
                .enqueue(new Callback<ResponseDataObject<Stats>>() {
                    @Override
                    public void onResponse(Call<ResponseDataObject<Stats>> call, Response<ResponseDataObject<Stats>> response) {

                        // Logged before the success check, so the HTTP code of every response,
                        // error responses included, appears under this tag.
                        Log.e("responsegetStats", " " + response.code());

                        // Non-2xx codes are mapped by HandleError.onError. Returning here keeps
                        // the null body of an error response from replacing that value.
                        if (!response.isSuccessful()) {
                            data.setValue(new HandleError<ResponseDataObject<Stats>>().onError(response));
                            return;

                        }
                        Log.e("response", "success " + response.body());
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<ResponseDataObject<Stats>> call, Throwable t) {
                        // Transport or conversion failures are logged, then wrapped by
                        // HandleError.onFailure into the same ResponseDataObject type.
                        Log.e("getMessage", "getMessage " + t.getMessage());
                        data.setValue(new HandleError<ResponseDataObject<Stats>>().onFailure(t));

                    }
                });
        return data;
    }


}
