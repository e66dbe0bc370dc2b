/*
 * Handles class requests through RetrofitInstance: submitting a new request with form fields and
 * files, reading one request's details, and accepting or cancelling a request by id. Each method
 * creates a new MutableLiveData, enqueues a single call with the token as its first argument, and
 * returns the LiveData before the response arrives. The callback sets it to the body on a 2xx
 * code, to HandleError.onError's result on other codes, or to HandleError.onFailure's result when
 * no usable response arrives.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.Class;
import com.cyvivia.kakh.remote.data.models.ClassRequest;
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

public class RequestOfClassRepository {

    /**
     * The shared instance, created on the first call to getInstance.
     */
    private static RequestOfClassRepository requestOfClassRepository;
    SharedPref sharedPref;

    public RequestOfClassRepository() {
        // Builds the SharedPref from G.context once; every method here except getQuestionDetail
        // reads the token from it.
        sharedPref = new SharedPref(G.context);
    }

    /**
     * Returns the stored instance, creating it the first time.
     */
    public static RequestOfClassRepository getInstance() {
        if (requestOfClassRepository == null) {
            requestOfClassRepository = new RequestOfClassRepository();
        }
        return requestOfClassRepository;
    }

    /**
     * map supplies the text parts and part supplies the list of file parts. Both are handed to
     * requestClass unchanged, and a 2xx body carries the created Class.
     */
    public LiveData<ResponseDataObject<Class>> requestClass(Map<String, RequestBody> map, List<MultipartBody.Part> part) {

        final MutableLiveData<ResponseDataObject<Class>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().requestClass(sharedPref.getToken(),map,part).enqueue(new Callback<ResponseDataObject<Class>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Class>> call, Response<ResponseDataObject<Class>> response) {
                if (response.isSuccessful()) {
                    data.setValue(response.body());
                } else {
                    data.setValue(new HandleError().onError(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<Class>> call, Throwable t) {
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }
    /**
     * Fetches the ClassRequest with this id. The token comes from a SharedPref built inside this
     * method rather than from the field.
     */
    public LiveData<ResponseDataObject<ClassRequest>> getQuestionDetail(int id) {

        MutableLiveData<ResponseDataObject<ClassRequest>> data = new MutableLiveData<>();
        Log.e("sdsf","questionId "+id);
        SharedPref sharedPref = new SharedPref(G.context);
        RetrofitInstance.getInstance().getQuestionDetail(sharedPref.getToken(),id).enqueue(new Callback<ResponseDataObject<ClassRequest>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<ClassRequest>> call, Response<ResponseDataObject<ClassRequest>> response) {

                Log.e("response.code","questionId "+ response.code());

                if (response.isSuccessful()) {
                    data.setValue(response.body());
                } else {
                    data.setValue(new HandleError().onError(response));

                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<ClassRequest>> call, Throwable t) {
                // Logs the Throwable's message before wrapping it.
                Log.e("response.Throwable"," "+t.getMessage());
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }

    /**
     * Accepts the request with this id. The raw ResponseDataObject type carries no typed payload.
     */
    public LiveData<ResponseDataObject> acceptClass(int id) {

        final MutableLiveData<ResponseDataObject> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().acceptClass(sharedPref.getToken(),id).enqueue(new Callback<ResponseDataObject>() {
            @Override
            public void onResponse(Call<ResponseDataObject> call, Response<ResponseDataObject> response) {

                if (response.isSuccessful()) {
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
     * Cancels by id; a 2xx body carries a Question.
     */
    public LiveData<ResponseDataObject<Question>> cancelClass(int id) {

        Log.e("questionId", "" + id);

        final MutableLiveData<ResponseDataObject<Question>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().cancelClass(sharedPref.getToken(), id).enqueue(new Callback<ResponseDataObject<Question>>() {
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
