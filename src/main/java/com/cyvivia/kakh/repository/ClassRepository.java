/*
 * Loads lists of classes for the UI as LiveData that is empty when returned and set once the
 * callback runs. classList pages through classes filtered by a status string. finishedClass sends
 * the fixed status "finished" and gets a plain list instead of a page. Each method handles errors
 * with the HandleError variants that match its wrapper type: onError and onFailure for
 * ResponseDataObject, onErrorList and onFailureList for ResponseDataList.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.Class;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.ResponseDataList;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.utils.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassRepository {

    /**
     * The shared instance, created on the first call to getInstance.
     */
    private static ClassRepository classRepository;
    SharedPref sharedPref;

    public ClassRepository() {
        sharedPref = new SharedPref(G.context);
    }

    /**
     * Lazy creation under synchronized: the first caller builds the instance and later callers
     * reuse it.
     */
    public static synchronized ClassRepository getInstance() {
        if (classRepository == null) {
            classRepository = new ClassRepository();
        }
        return classRepository;
    }

    /**
     * The endpoint takes classStatus before pageNumber, which is the reverse of this method's
     * parameter order. For example, classList(2, "active") sends "active" and then 2.
     */
    public LiveData<ResponseDataObject<Paginate<Class>>> classList(int pageNumber, String classStatus) {

        final MutableLiveData<ResponseDataObject<Paginate<Class>>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().classList(sharedPref.getToken(), classStatus, pageNumber).enqueue(new Callback<ResponseDataObject<Paginate<Class>>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Paginate<Class>>> call, Response<ResponseDataObject<Paginate<Class>>> response) {

                if (response.isSuccessful()) {
                    Log.e("response", "success " + response.body().data);
                    data.setValue(response.body());
                } else {
                    data.setValue(new HandleError().onError(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<Paginate<Class>>> call, Throwable t) {
                // Logs the failure's message and cause before wrapping the failure.
                Log.e("HandleError", t.getMessage() + "-" + t.getCause());
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }

    /**
     * Takes no parameters, because the status string sent to the endpoint is fixed.
     */
    public LiveData<ResponseDataList<Class>> finishedClass() {
        final MutableLiveData<ResponseDataList<Class>> data = new MutableLiveData<>();

        RetrofitInstance.getInstance().finishedClass(sharedPref.getToken(), "finished").enqueue(new Callback<ResponseDataList<Class>>() {
            @Override
            public void onResponse(Call<ResponseDataList<Class>> call, Response<ResponseDataList<Class>> response) {
                if (response.isSuccessful()) {
                    data.setValue(response.body());
                } else {
                    // The list variants of HandleError are used because this LiveData holds a
                    // ResponseDataList, not a ResponseDataObject.
                    data.setValue(new HandleError().onErrorList(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseDataList<Class>> call, Throwable t) {

                data.setValue(new HandleError().onFailureList(t));

            }
        });

        return data;
    }
}
