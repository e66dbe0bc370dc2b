/*
 * Fetches one page of inbox messages as LiveData that is empty when returned and filled once by
 * the Retrofit callback, with the body on a 2xx code or with a HandleError result otherwise.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.Inbox;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.utils.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageRepository {

    /**
     * Created lazily by getInstance. The class declares no constructor, so the default one is used
     * and no SharedPref is kept as a field.
     */
    private static MessageRepository messageRepository;

    public static synchronized MessageRepository getInstance() {
        if (messageRepository == null) {
            messageRepository = new MessageRepository();
        }
        return messageRepository;
    }

    /**
     * page is passed straight through to the messages endpoint, and a 2xx body wraps a Paginate of
     * Inbox.
     */
    public LiveData<ResponseDataObject<Paginate<Inbox>>> getAllMessage(int page) {

        MutableLiveData<ResponseDataObject<Paginate<Inbox>>> data = new MutableLiveData<>();
        // A new SharedPref is built on each call, reading G.context at that moment, and it
        // supplies the token for this request.
        SharedPref sharedPref = new SharedPref(G.context);
        RetrofitInstance.getInstance().messages(sharedPref.getToken(),page).enqueue(new Callback<ResponseDataObject<Paginate<Inbox>>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Paginate<Inbox>>> call, Response<ResponseDataObject<Paginate<Inbox>>> response) {
                if (!response.isSuccessful()) {
                    data.setValue(new HandleError().onError(response));
                } else if(response.isSuccessful()) {
                    Log.e("response", "success " + response.body());
                    data.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<Paginate<Inbox>>> call, Throwable t) {
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }

}
