/*
 * Wraps the channel endpoints (listing, content, subscribe, unsubscribe) so each returns a
 * LiveData filled once by the asynchronous Retrofit callback. Every method reads the token from
 * SharedPref when called, enqueues the request, and publishes either the parsed body or an error
 * envelope from HandleError. Observers thus receive exactly one value per call for success, HTTP
 * error status or transport failure alike.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.Channel;
import com.cyvivia.kakh.remote.data.models.ChannelContent;
import com.cyvivia.kakh.remote.data.models.ChannelList;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.utils.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelRepository {

    /**
     * Created lazily on the first getInstance call. Each method allocates its own LiveData, so
     * calls share no results.
     */
    private static ChannelRepository channelRepository;

    public static ChannelRepository getInstance(){
        if (channelRepository == null)
            channelRepository = new ChannelRepository();
        return channelRepository;
    }

    /**
     * All three ints are always sent as query parameters. For example, page 2 with grade 10 and
     * major 0 sends page=2&grade_id=10&major_id=0.
     */
    public LiveData<ResponseDataObject<ChannelList>> channelList(int page,int grade_id,int major_id){
        MutableLiveData<ResponseDataObject<ChannelList>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().channelList(new SharedPref(G.context).getToken(), page, grade_id, major_id).enqueue(new Callback<ResponseDataObject<ChannelList>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<ChannelList>> call, Response<ResponseDataObject<ChannelList>> response) {
                // A non-2xx response has a null body, so HandleError builds the error value from
                // the response. The return keeps the body line from overwriting it with null.
                if (!response.isSuccessful()) {
                    ResponseDataObject<ChannelList> error = new HandleError().onError(response);
                    data.setValue(error);
                    return;
                }
                data.setValue(response.body());
            }
            @Override
            public void onFailure(Call<ResponseDataObject<ChannelList>> call, Throwable t) {
                ResponseDataObject<ChannelList> error = new HandleError().onFailure(t);
                data.setValue(error);

            }
        });
        return data;
    }

    /**
     * couponCode goes in the form body, and a null code is omitted from the request. The id fills
     * the channel path.
     */
    public LiveData<ResponseDataObject<Channel>> subscribe(String couponCode, int id){
        MutableLiveData<ResponseDataObject<Channel>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().subscribe(new SharedPref(G.context).getToken(), couponCode, id).enqueue(new Callback<ResponseDataObject<Channel>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Channel>> call, Response<ResponseDataObject<Channel>> response) {
                // Logs the whole Response, which shows the status code and URL, before the success
                // branch is chosen.
                Log.e("channel", "response "+response);
                if (!response.isSuccessful()) {
                    ResponseDataObject<Channel> error = new HandleError().onError(response);
                    data.setValue(error);
                    return;
                }
                data.setValue(response.body());
            }
            @Override
            public void onFailure(Call<ResponseDataObject<Channel>> call, Throwable t) {
                Log.e("channel", "onFailure "+t);
                ResponseDataObject<Channel> error = new HandleError().onFailure(t);
                data.setValue(error);

            }
        });
        return data;
    }

    /**
     * The token and id are the only inputs, because the unsubscribe endpoint is a plain DELETE
     * with no body.
     */
    public LiveData<ResponseDataObject> unSubscribe( int id){
        MutableLiveData<ResponseDataObject> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().unSubscribe(new SharedPref(G.context).getToken(), id).enqueue(new Callback<ResponseDataObject>() {
            @Override
            public void onResponse(Call<ResponseDataObject> call, Response<ResponseDataObject> response) {
                Log.e("channel", "response "+response);
                if (!response.isSuccessful()) {
                    ResponseDataObject error = new HandleError().onError(response);
                    data.setValue(error);
                    return;
                }
                data.setValue(response.body());
            }
            @Override
            public void onFailure(Call<ResponseDataObject> call, Throwable t) {
                Log.e("channel", "onFailure "+t);
                ResponseDataObject error = new HandleError().onFailure(t);
                data.setValue(error);

            }
        });
        return data;
    }

    public LiveData<ResponseDataObject<ChannelContent>> channelContent( int id,int page){
        MutableLiveData<ResponseDataObject<ChannelContent>> data = new MutableLiveData<>();
        // id picks the channel in the path, and page selects which slice of its content is
        // returned.
        RetrofitInstance.getInstance().channelContent(new SharedPref(G.context).getToken(),id,page).enqueue(new Callback<ResponseDataObject<ChannelContent>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<ChannelContent>> call, Response<ResponseDataObject<ChannelContent>> response) {
                Log.e("channel", "response "+response);
                if (!response.isSuccessful()) {
                    ResponseDataObject<ChannelContent> error = new HandleError().onError(response);
                    data.setValue(error);
                    return;
                }
                data.setValue(response.body());
            }
            @Override
            public void onFailure(Call<ResponseDataObject<ChannelContent>> call, Throwable t) {
                // Transport or conversion failures end up here instead of in onResponse. The
                // throwable is logged and converted into the same envelope type, so observers
                // handle one shape.
                Log.e("channel", "onFailure "+t);
                ResponseDataObject<ChannelContent> error = new HandleError().onFailure(t);
                data.setValue(error);

            }
        });
        // Returned before the request completes. Callers observe it to get the single value set in
        // one of the callbacks.
        return data;
    }

}
