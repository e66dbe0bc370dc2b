/*
 * Wraps registration, login, logout and profile update so each returns a LiveData that receives
 * one value when its asynchronous request finishes. Each method creates a fresh MutableLiveData,
 * enqueues the Retrofit call, and sets either the parsed body or an error object built by
 * HandleError. Observers therefore get a single value whether the call succeeded, returned a
 * non-2xx status or failed in transport. Logout and profile update read the stored token from
 * SharedPref at call time, while register and login send no token.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.Login;
import com.cyvivia.kakh.remote.data.models.Register;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.Student;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.utils.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthorizeRepository {

    /**
     * Created lazily on the first getInstance call. The class keeps no per-request state, because
     * each method builds its own LiveData.
     */
    private static AuthorizeRepository authorizeRepository;

    public static AuthorizeRepository getInstance(){
        if (authorizeRepository == null)
            authorizeRepository = new AuthorizeRepository();
        return authorizeRepository;
    }

    public LiveData<ResponseDataObject<Register>> register(String mobile){
        Log.e("mobile_registerTeacher", ":>" +mobile);
        MutableLiveData<ResponseDataObject<Register>> data = new MutableLiveData<>();
        // On Android, Retrofit delivers enqueue callbacks on the main thread. That is why
        // setValue, which must run on the main thread, can be used here instead of postValue.
        RetrofitInstance.getInstance().register(mobile).enqueue(new Callback<ResponseDataObject<Register>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Register>> call, Response<ResponseDataObject<Register>> response) {
                // For a non-2xx status Retrofit leaves body() null and keeps the server's reply in
                // errorBody. HandleError therefore builds the value instead, and the return stops
                // the null body from replacing it.
                if (!response.isSuccessful()) {
                    ResponseDataObject<Register> error = new HandleError().onError(response);
                    data.setValue(error);
                    return;
                }
                data.setValue(response.body());
            }
            @Override
            public void onFailure(Call<ResponseDataObject<Register>> call, Throwable t) {
                // Reached when no usable HTTP response exists, such as a network error or a body
                // that could not be converted. HandleError turns the throwable into the same
                // envelope type.
                ResponseDataObject<Register> error = new HandleError().onFailure(t);
                data.setValue(error);
            }
        });
        // Returned immediately while still empty. The value arrives later through the callback, so
        // callers must observe it rather than read it directly.
        return data;
    }

    public LiveData<ResponseDataObject<Login>> login(String mobile, String active_code,String user_agent,String push_token){
        Log.e("mobile_loginTeacher", ":>" +mobile);
        MutableLiveData<ResponseDataObject<Login>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().login(mobile,active_code,user_agent,push_token).enqueue(new Callback<ResponseDataObject<Login>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Login>> call, Response<ResponseDataObject<Login>> response) {
                // This logs before the success check, so for an error status it prints a null
                // body.
                Log.e("login_response", ""+response.body());
                if (!response.isSuccessful()) {
                    ResponseDataObject<Login> error = new HandleError().onError(response);
                    data.setValue(error);
                    return;
                }
                data.setValue(response.body());
            }
            @Override
            public void onFailure(Call<ResponseDataObject<Login>> call, Throwable t) {
                ResponseDataObject<Login> error = new HandleError().onFailure(t);
                data.setValue(error);
            }
        });
        return data;
    }

    public LiveData<ResponseDataObject> logout(){
        MutableLiveData<ResponseDataObject> data = new MutableLiveData<>();
        Log.e("logout_mthod","ok");
        // The token is read fresh from SharedPref on each call and passed unchanged as the
        // Authorization header value.
        RetrofitInstance.getInstance().logout(new SharedPref(G.context).getToken()).enqueue(new Callback<ResponseDataObject>() {
            @Override
            public void onResponse(Call<ResponseDataObject> call, Response<ResponseDataObject> response) {
                if (!response.isSuccessful()) {
                    ResponseDataObject error = new HandleError().onError(response);
                    data.setValue(error);
                    return;
                }
                // On success the envelope's message and success flag are logged before the body is
                // handed to observers.
                Log.e("response", "success "+response.body().message);
                Log.e("response", "success "+response.body().success);
                data.setValue(response.body());
            }
            @Override
            public void onFailure(Call<ResponseDataObject> call, Throwable t) {
                ResponseDataObject error = new HandleError().onFailure(t);
                data.setValue(error);
            }
        });
        return data;
    }

    public LiveData<ResponseDataObject<Student>> updateProfile(String avatar, String name, String gender,
                                                               int city_id, int notification, int grade_id,
                                                               int major_id, String address, String telephone){
        MutableLiveData<ResponseDataObject<Student>> data = new MutableLiveData<>();
        // "PATCH" travels in the _method form field because the service declares this endpoint as
        // a form POST. The int arguments are always sent, even when zero.
        RetrofitInstance.getInstance().updateProfile(new SharedPref(G.context).getToken(), avatar, name, gender, city_id, notification, grade_id, major_id, address, telephone, "PATCH").enqueue(new Callback<ResponseDataObject<Student>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Student>> call, Response<ResponseDataObject<Student>> response) {
                if (!response.isSuccessful()) {
                    ResponseDataObject<Student> error = new HandleError().onError(response);
                    data.setValue(error);
                    return;
                }
                Log.e("response", "success " + response.body());
                data.setValue(response.body());
            }
            @Override
            public void onFailure(Call<ResponseDataObject<Student>> call, Throwable t) {
                ResponseDataObject<Student> error = new HandleError().onFailure(t);
                data.setValue(error);
            }
        });
        return data;
    }

}
