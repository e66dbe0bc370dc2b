/*
 * Sends complaint requests through RetrofitInstance: a paged list, plus creating, updating and
 * deleting a complaint. Each method builds a new MutableLiveData, enqueues one call with the token
 * from sharedPref as its first argument, and returns the LiveData right away. The callback later
 * fills it with the body on a 2xx code, with HandleError.onError's result on other codes, or with
 * HandleError.onFailure's result when no usable response arrives. updateComplaint and
 * deleteComplaint pass the literals "PATCH" and "DELETE" as their last argument.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.Complaint;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.utils.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComplaintRepository {

    /**
     * Holds the shared instance; it is null until getInstance is first called.
     */
    private static ComplaintRepository complaintRepository;
    SharedPref sharedPref;

    /**
     * Reads G.context when the SharedPref is built, so each instance keeps the SharedPref made at
     * construction.
     */
    public ComplaintRepository() {
        sharedPref = new SharedPref(G.context);
    }

    /**
     * synchronized makes sure concurrent first calls create only one instance.
     */
    public static synchronized ComplaintRepository getInstance() {
        if (complaintRepository == null) {
            complaintRepository = new ComplaintRepository();
        }
        return complaintRepository;
    }

    /**
     * page is forwarded unchanged, and the body wraps a Paginate of Complaint.
     */
    public LiveData<ResponseDataObject<Paginate<Complaint>>> getComplaints(int page) {

        final MutableLiveData<ResponseDataObject<Paginate<Complaint>>> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().getComplaints(sharedPref.getToken(), page).enqueue(new Callback<ResponseDataObject<Paginate<Complaint>>>() {
            @Override
            public void onResponse(Call<ResponseDataObject<Paginate<Complaint>>> call, Response<ResponseDataObject<Paginate<Complaint>>> response) {

                // The code and the message are logged for every response, whether or not the code
                // is 2xx.
                Log.e("responseCode", "success " + response.code());
                Log.e("responseMessage", "success " + response.message());

                if (response.isSuccessful()) {
                    Log.e("response", "success " + response.body().data);
                    data.setValue(response.body());
                } else {
                    data.setValue(new HandleError().onError(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseDataObject<Paginate<Complaint>>> call, Throwable t) {
                data.setValue(new HandleError().onFailure(t));
            }
        });

        return data;
    }

    /**
     * Creates a complaint for the class classId. The subject and the message are forwarded as
     * given, after the token and classId.
     */
    public LiveData<ResponseDataObject> sendComplaint(int classId, String complaintSubject,String message) {

        final MutableLiveData<ResponseDataObject> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().sendComplaint(sharedPref.getToken(),classId,complaintSubject,message).enqueue(new Callback<ResponseDataObject>() {
            @Override
            public void onResponse(Call<ResponseDataObject> call, Response<ResponseDataObject> response) {

                Log.e("responseCode", "success " + response.code());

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
     * Edits the complaint with this id. classId, subject and message are all sent again, together
     * with the "PATCH" literal.
     */
    public LiveData<ResponseDataObject> updateComplaint(int id,int classId, String subject, String message) {

        final MutableLiveData<ResponseDataObject> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().updateComplaint(sharedPref.getToken(),id,classId,subject,message,"PATCH").enqueue(new Callback<ResponseDataObject>() {
            @Override
            public void onResponse(Call<ResponseDataObject> call, Response<ResponseDataObject> response) {
                Log.e("responseCode", "success " + response.code());
                Log.e("responseMessage", "success " + response.message());

                // On success, data on the body is logged before the body is published, so this
                // path expects a non-null body.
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
     * Removes the complaint with complaintId. It uses the raw ResponseDataObject type because no
     * payload type is declared.
     */
    public LiveData<ResponseDataObject> deleteComplaint(int complaintId) {
        final MutableLiveData<ResponseDataObject> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().deleteComplaint(sharedPref.getToken(),complaintId,"DELETE").enqueue(new Callback<ResponseDataObject>() {
            @Override
            public void onResponse(Call<ResponseDataObject> call, Response<ResponseDataObject> response) {
                Log.e("responseCode", "success " + response.code());
                Log.e("responseMessage", "success " + response.message());

                if (response.isSuccessful()) {
                    Log.e("response", "success " + response.body().message);
                    data.setValue(response.body());
                } else {
                    // Non-2xx codes, such as a complaint that cannot be found, are still delivered
                    // as a value; observers have to inspect it instead of waiting for a separate
                    // error channel.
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

}
