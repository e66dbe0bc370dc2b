/*
 * Wraps five chat and class endpoints of RetrofitInstance so that each one returns a LiveData the
 * UI can observe. Every public method creates a fresh MutableLiveData, enqueues one asynchronous
 * call with sharedPref.getToken() as its first argument, and returns the LiveData at once, while
 * it still holds no value. The callback later sets at most one value: the parsed body on a 2xx
 * code, or an object that HandleError builds from the error response or from the thrown failure.
 * Observers therefore see success and failure through the same type. Callers reach the class
 * through getInstance, which keeps one lazily created copy.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.Chat;
import com.cyvivia.kakh.remote.data.models.ChatInfo;
import com.cyvivia.kakh.remote.data.models.Message;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.Question;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.utils.SharedPref;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatRepository {

    /**
     * Holds the instance handed out by getInstance; it stays null until the first call.
     */
    private static ChatRepository chatRepository;
    /**
     * Set once in the constructor and read on each request to supply the token.
     */
    SharedPref sharedPref;

    /**
     * The constructor is public, so code can build extra instances beside the shared one; each
     * reads G.context when it is constructed.
     */
    public ChatRepository() {
        sharedPref = new SharedPref(G.context);
    }

    /**
     * synchronized stops two threads that arrive at the same moment from each creating an
     * instance; every later call returns the stored one.
     */
    public static synchronized ChatRepository getInstance() {
        if (chatRepository == null) {
            chatRepository = new ChatRepository();
        }
        return chatRepository;
    }

    /**
     * Fetches page number page of the message history for the chat with this id. The returned
     * LiveData holds no value until the callback runs.
     */
    public LiveData<ResponseDataObject<ChatInfo<Paginate<Message>>>> chatHistory(int id,int page) {

        // The anonymous callback captures this object and fills it after chatHistory has already
        // returned.
        final MutableLiveData<ResponseDataObject<ChatInfo<Paginate<Message>>>> data = new MutableLiveData<>();
        // enqueue runs the request off the calling thread. On Android, Retrofit delivers
        // onResponse and onFailure on the main thread, which setValue requires.
        RetrofitInstance.getInstance().chatHistory(sharedPref.getToken(), id,page).enqueue(new Callback<ResponseDataObject<ChatInfo<Paginate<Message>>>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<ChatInfo<Paginate<Message>>>> call, Response<ResponseDataObject<ChatInfo<Paginate<Message>>>> response) {

                Log.e("response", "success " + response.code());

                // Non-2xx codes, such as 401 or 500, go to HandleError.onError, which turns the
                // error response into the same ResponseDataObject type.
                if (!response.isSuccessful()) {
                    // If onError throws, the stack trace is printed and the LiveData gets no value
                    // for this request, so observers receive no update.
                    try {
                        data.setValue(new HandleError().onError(response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.isSuccessful()) {
                    data.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<ChatInfo<Paginate<Message>>>> call, Throwable t) {
                data.setValue(new HandleError().onFailure(t));
            }


        });

        return data;
    }

    /**
     * Posts a chat message made of form fields and one file part through the endpoint
     * sendTeacherMessageInChat. addFormData must be non-null, because its size is logged before
     * the request is made.
     */
    public LiveData<ResponseDataObject<Chat>> sendMessageInChat(Map<String, RequestBody> addFormData, MultipartBody.Part filePart) {

        Log.e("response", "partMap " + addFormData.size());
        // filePart is only concatenated into the log text, so a null part is logged as "null".
        Log.e("response", "file " + filePart);

        final MutableLiveData<ResponseDataObject<Chat>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().sendTeacherMessageInChat(sharedPref.getToken(),addFormData,filePart).enqueue(new Callback<ResponseDataObject<Chat>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Chat>> call, Response<ResponseDataObject<Chat>> response) {

                // Here onError is called without a try block, unlike in chatHistory.
                if (!response.isSuccessful()) {
                    data.setValue(new HandleError().onError(response));
                } else if (response.isSuccessful()) {
                    data.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<Chat>> call, Throwable t) {
                data.setValue(new HandleError().onFailure(t));
            }


        });

        return data;
    }

    /**
     * Deletes the chat message with this id and passes the literal "DELETE" as an extra argument.
     * The token comes from a SharedPref built inside this method, not from the field.
     */
    public LiveData<ResponseDataObject> deleteMessageFromChat(int id){

        final MutableLiveData<ResponseDataObject> data = new MutableLiveData<>();
        SharedPref sharedPref = new SharedPref(G.context);

        Log.e("chatId"," "+id);
        RetrofitInstance.getInstance().deleteMessageFromChat(sharedPref.getToken(), id,"DELETE").enqueue(new Callback<ResponseDataObject>() {
            @Override
            public void onResponse(Call<ResponseDataObject> call, Response<ResponseDataObject> response) {
                if (!response.isSuccessful()) {
                    data.setValue(new HandleError().onError(response));
                } else {
                    // These log lines read fields of body(), so they expect a body on every 2xx
                    // response.
                    Log.e("response", "success " + response.body().message);
                    Log.e("response", "success " + response.body().success);
                    data.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject> call, Throwable t) {
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }


    /**
     * surveyIds must be non-null, since its size is logged before the request. The "PATCH" literal
     * is sent as an argument together with id, the list and star.
     */
    public LiveData<ResponseDataObject> endClass(int id, List<Integer> surveyIds,int star) {

        MutableLiveData<ResponseDataObject> data = new MutableLiveData<>();
        Log.e("survery.size"," "+ surveyIds.size());

        RetrofitInstance.getInstance().endClass(sharedPref.getToken(), id,surveyIds,star,"PATCH").enqueue(new Callback<ResponseDataObject>() {
            @Override
            public void onResponse(Call<ResponseDataObject> call, Response<ResponseDataObject> response) {

                Log.e("responseCode", "success " + response.code());
                Log.e("responseMessage", "success " + response.message());

                // This method tests for success first; each branch sets the same kind of value as
                // in the other methods.
                if (response.isSuccessful()) {
                    Log.e("response", "success " + response.body().data);
                    data.setValue(response.body());
                } else {
                    data.setValue(new HandleError().onError(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject> call, Throwable t) {
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }

    /**
     * Asks for a repeat of the class with this id; a 2xx body carries a Question.
     */
    public LiveData<ResponseDataObject<Question>> repeatClass(int id) {

        Log.e("classId", "" + id);
        MutableLiveData<ResponseDataObject<Question>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().repeatClass(sharedPref.getToken(), id).enqueue(new Callback<ResponseDataObject<Question>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Question>> call, Response<ResponseDataObject<Question>> response) {

                if (response.isSuccessful()) {
                    data.setValue(response.body());
                } else {
                    data.setValue(new HandleError().onError(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<Question>> call, Throwable t) {
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }
}
