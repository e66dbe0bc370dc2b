/*
 * Loads teacher details and teacher lists from the remote API, and adds or removes a teacher from
 * favourites, exposing each result as LiveData. Every method reads its token through one
 * SharedPref held by the singleton, enqueues a Retrofit call and returns a new LiveData at once.
 * The callback later sets either the response body or a value that HandleError builds from the
 * error Response or Throwable. teacherInfo and teacherInfoWithGrade call two overloads of the same
 * RetrofitInstance method, the second with an extra string argument.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.ResponseDataList;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.TeacherDetail;
import com.cyvivia.kakh.remote.data.models.TeacherList;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.utils.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherRepository {
    private static TeacherRepository teacherRepository;
    /**
     * G.context is read once, when the singleton is constructed; after that, every method gets its
     * token through this same object.
     */
    SharedPref sharedPref = new SharedPref(G.context);

    /**
     * Lazily creates the repository, and with it the shared SharedPref, on the first call.
     */
    public static synchronized TeacherRepository getInstance() {
        if (teacherRepository == null) {
            teacherRepository = new TeacherRepository();
        }
        return teacherRepository;
    }


    /**
     * Identifies the teacher by teacherId together with courseId, both sent after the token in
     * that order; the result wraps a TeacherDetail.
     */
    public LiveData<ResponseDataObject<TeacherDetail>> teacherInfo(int teacherId, int courseId) {
        MutableLiveData<ResponseDataObject<TeacherDetail>> data = new MutableLiveData<ResponseDataObject<TeacherDetail>>();
        // Logs the two ids before the request is sent, so they appear in the log even when the
        // request later fails.
        Log.e("teacherInfo", teacherId + " courseId " + courseId);
        RetrofitInstance.getInstance().
                teacherInfo(
                        sharedPref.getToken(),
                        teacherId,
                        courseId)
                .enqueue(new Callback<ResponseDataObject<TeacherDetail>>() {
                    @Override
                    public void onResponse(Call<ResponseDataObject<TeacherDetail>> call, Response<ResponseDataObject<TeacherDetail>> response) {

                        Log.e("responseCode", "success " + response.code());
                        Log.e("responseMessage", "success " + response.message());

                        // On success, these log lines read body().data.teacher and its
                        // profile_teacher before setValue, so setValue is reached only after each
                        // of those fields has been read.
                        if (response.isSuccessful()) {
                            Log.e("response", "success " + response.body().data.teacher.name);
                            Log.e("response", "success " + response.body().data.teacher.profile_teacher.gender);
                            data.setValue(response.body());

                        } else {
                            // Any non-2xx code becomes a ResponseDataObject built by
                            // HandleError.onError, which keeps a single value type for observers.
                            data.setValue(new HandleError<ResponseDataObject<TeacherDetail>>().onError(response));
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseDataObject<TeacherDetail>> call, Throwable t) {
                        data.setValue(new HandleError<ResponseDataObject<TeacherDetail>>().onFailure(t));

                    }
                });
        return data;
    }

    /**
     * Calls the four-argument teacherInfo overload with the literal "teachers_list" added.
     */
    public LiveData<ResponseDataObject<TeacherDetail>> teacherInfoWithGrade(int teacherId, int gradeId) {
        MutableLiveData<ResponseDataObject<TeacherDetail>> data = new MutableLiveData<ResponseDataObject<TeacherDetail>>();
        // The second int here is a grade id, but it fills the slot that courseId takes in
        // teacherInfo, followed by the extra string literal.
        Log.e("teacherInfo", teacherId + " gradeId " + gradeId);
        RetrofitInstance.getInstance().
                teacherInfo(
                        sharedPref.getToken(),
                        teacherId,
                        gradeId, "teachers_list")
                .enqueue(new Callback<ResponseDataObject<TeacherDetail>>() {
                    @Override
                    public void onResponse(Call<ResponseDataObject<TeacherDetail>> call, Response<ResponseDataObject<TeacherDetail>> response) {

                        Log.e("responseCode", "success " + response.code());
                        Log.e("responseMessage", "success " + response.message());

                        if (response.isSuccessful()) {
                            Log.e("response", "success " + response.body().data.teacher.name);
                            Log.e("response", "success " + response.body().data.teacher.profile_teacher.gender);
                            data.setValue(response.body());

                        } else {
                            data.setValue(new HandleError<ResponseDataObject<TeacherDetail>>().onError(response));
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseDataObject<TeacherDetail>> call, Throwable t) {
                        data.setValue(new HandleError<ResponseDataObject<TeacherDetail>>().onFailure(t));

                    }
                });
        return data;
    }
    /**
     * Declared with the raw ResponseDataObject type, so the contents of its data field are not
     * typed here and are only logged on success.
     */
    public LiveData<ResponseDataObject> addFavourites(int teacherId) {
        MutableLiveData<ResponseDataObject> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().
                addFavourites(
                        sharedPref.getToken(),
                        teacherId)
                .enqueue(new Callback<ResponseDataObject>() {
                    @Override
                    public void onResponse(Call<ResponseDataObject> call, Response<ResponseDataObject> response) {

                        Log.e("responseCode", "success " + response.code());
                        Log.e("responseMessage", "success " + response.message());

                        // The body's data is logged and the whole body is passed on; non-2xx codes
                        // go through HandleError.onError, as in teacherInfo.
                        if (response.isSuccessful()) {
                            Log.e("response", "success " + response.body().data);
                            data.setValue(response.body());

                        } else {
                            data.setValue(new HandleError<ResponseDataObject>().onError(response));
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseDataObject> call, Throwable t) {
                        data.setValue(new HandleError<ResponseDataObject>().onFailure(t));

                    }
                });
        return data;
    }

    /**
     * Sends the literal "DELETE" as a third argument after the token and teacherId; the callbacks
     * are otherwise the same as in addFavourites.
     */
    public LiveData<ResponseDataObject> deleteFavourites(int teacherId) {
        MutableLiveData<ResponseDataObject> data = new MutableLiveData<>();
        RetrofitInstance.getInstance().
                deleteFavourites(
                        sharedPref.getToken(),
                        teacherId, "DELETE")
                .enqueue(new Callback<ResponseDataObject>() {
                    @Override
                    public void onResponse(Call<ResponseDataObject> call, Response<ResponseDataObject> response) {

                        Log.e("responseCode", "success " + response.code());
                        Log.e("responseMessage", "success " + response.message());

                        if (response.isSuccessful()) {
                            Log.e("response", "success " + response.body().data);
                            data.setValue(response.body());

                        } else {
                            data.setValue(new HandleError<ResponseDataObject>().onError(response));
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseDataObject> call, Throwable t) {
                        data.setValue(new HandleError<ResponseDataObject>().onFailure(t));

                    }
                });
        return data;
    }

    /**
     * gradeId and majorId are forwarded unchanged with no bounds check. Each request gets its own
     * LiveData, so loading one list never overwrites another.
     */
    public LiveData<ResponseDataList<TeacherList>> teacherList(int gradeId, int majorId) {
        // Logged on entry, before the LiveData is created or the request is sent.
        Log.e("responseCode", "LiveData ");
        MutableLiveData<ResponseDataList<TeacherList>> data = new MutableLiveData<ResponseDataList<TeacherList>>();
        RetrofitInstance.getInstance().
                teacherList(
                        sharedPref.getToken(),
                        gradeId,
                        majorId)
                .enqueue(new Callback<ResponseDataList<TeacherList>>() {
                    @Override
                    public void onResponse(Call<ResponseDataList<TeacherList>> call, Response<ResponseDataList<TeacherList>> response) {
                        Log.e("responseCode", "success " + response.code());
                        Log.e("responseMessage", "success " + response.message());

                        // Because the payload is a list, a non-2xx code is mapped through
                        // onErrorList into a ResponseDataList, not the object variant.
                        if (response.isSuccessful()) {
                            data.setValue(response.body());

                        } else {
                            data.setValue(new HandleError<ResponseDataList<TeacherList>>().onErrorList(response));
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseDataList<TeacherList>> call, Throwable t) {
                        // The whole Throwable is logged through its string form before
                        // HandleError.onFailureList wraps it in a ResponseDataList.
                        Log.e("responseCode", "onFailure " + t);
                        data.setValue(new HandleError<ResponseDataList<TeacherList>>().onFailureList(t));
                    }
                });
        return data;
    }


}
