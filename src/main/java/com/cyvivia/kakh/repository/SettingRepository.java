/*
 * Fetches app settings, the nested grade, branch, major and course lists, slider items and version
 * info from the remote API, and exposes each result as LiveData. Each public method creates a new
 * MutableLiveData, enqueues an asynchronous Retrofit call through RetrofitInstance and returns the
 * still-empty LiveData at once. The callback later fills it with either the parsed body or a value
 * that HandleError builds, so observers read success and failure from the same wrapper type. Every
 * method except checkVersion sends a token read from SharedPref at call time. Nothing is cached,
 * so each call issues a new request.
 */
package com.cyvivia.kakh.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.ResponseDataList;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.remote.data.models.Slider;
import com.cyvivia.kakh.remote.data.models.Version;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.HandleError;
import com.cyvivia.kakh.utils.SharedPref;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps only the static singleton reference; the state for each request lives in the LiveData that
 * request's method creates and in its callback.
 */
public class SettingRepository {
    private static SettingRepository settingRepository;

    /**
     * Creates the repository on the first call and hands back that same object on every later
     * call.
     */
    public static SettingRepository getInstance() {
        if (settingRepository == null) {
            settingRepository = new SettingRepository();
        }
        return settingRepository;
    }


    /**
     * Returns before the request completes, with a LiveData that holds no value yet. Observers
     * receive one value later, because Retrofit calls either onResponse or onFailure once per
     * enqueued call, and each path sets data once.
     */
    public LiveData<ResponseDataObject<SettingList>> getSettings() {
        // A fresh LiveData per call keeps the results of two overlapping getSettings calls from
        // overwriting each other.
        MutableLiveData<ResponseDataObject<SettingList>> data = new MutableLiveData<ResponseDataObject<SettingList>>();
        // The token comes from a SharedPref built over G.context at the moment of the call, not
        // from a value stored in the repository.
        RetrofitInstance.getInstance().
                getSettings(
                        new SharedPref(G.context).getToken())
                .enqueue(new Callback<ResponseDataObject<SettingList>>() {
                    @Override
                    public void onResponse(Call<ResponseDataObject<SettingList>> call, Response<ResponseDataObject<SettingList>> response) {
                        // isSuccessful holds only for HTTP codes 200 to 299. A 401 or 500, for
                        // example, goes to HandleError.onError, which builds a ResponseDataObject
                        // from the error Response so observers keep a single value type.
                        if (!response.isSuccessful()) {
                            // setValue, rather than postValue, works here because Retrofit on
                            // Android runs enqueue callbacks on the main thread by default, and
                            // setValue throws on any other thread.
                            data.setValue(new HandleError<ResponseDataObject<SettingList>>().onError(response));
                            // Returning stops the null body that an unsuccessful Response carries
                            // from replacing the error value just set.
                            return;
                        }
                        // A successful response with no content, such as a 204, has a null body,
                        // and that null is what observers then receive.
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<ResponseDataObject<SettingList>> call, Throwable t) {
                        // Reached on transport errors such as no connection or a timeout, and when
                        // the body cannot be converted; HandleError.onFailure wraps the Throwable
                        // in the same ResponseDataObject type.
                        data.setValue(new HandleError<ResponseDataObject<SettingList>>().onFailure(t));

                    }
                });
        return data;
    }

    /**
     * Same flow as getSettings, but the payload is a list, so errors go through onErrorList and
     * onFailureList, which build a ResponseDataList instead.
     */
    public LiveData<ResponseDataList<SettingList.Grades>> getGrades() {
        MutableLiveData<ResponseDataList<SettingList.Grades>> data =
                new MutableLiveData<ResponseDataList<SettingList.Grades>>();


        RetrofitInstance.getInstance().
                getGrades(
                        new SharedPref(G.context).getToken()
                )
                .enqueue(new Callback<ResponseDataList<SettingList.Grades>>() {
                    @Override
                    public void onResponse(Call<ResponseDataList<SettingList.Grades>> call, Response<ResponseDataList<SettingList.Grades>> response) {
                        if (!response.isSuccessful()) {
                            data.setValue(new HandleError<ResponseDataList<SettingList.Grades>>().onErrorList(response));
                            return;
                        }
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<ResponseDataList<SettingList.Grades>> call, Throwable t) {
                        data.setValue(new HandleError<ResponseDataList<SettingList.Grades>>().onFailureList(t));
                        // Also logs the failure; concatenating with an empty string turns a null
                        // message into the text null instead of passing null.
                        Log.e("Throwable",""+t.getMessage());
                    }
                });
        return data;
    }

    /**
     * Ids narrow each request by a level above it in the nested model types: branches by gradeId
     * here and majors by branchId. Courses, which are nested under Grades, are fetched by gradeId
     * alone or together with a majorId.
     */
    public LiveData<ResponseDataList<SettingList.Grades.Branch>> getBranches(int gradeId) {
        MutableLiveData<ResponseDataList<SettingList.Grades.Branch>> data =
                new MutableLiveData<ResponseDataList<SettingList.Grades.Branch>>();


        RetrofitInstance.getInstance().
                getBranches(
                        new SharedPref(G.context).getToken(), gradeId)
                .enqueue(new Callback<ResponseDataList<SettingList.Grades.Branch>>() {
                    @Override
                    public void onResponse(Call<ResponseDataList<SettingList.Grades.Branch>> call, Response<ResponseDataList<SettingList.Grades.Branch>> response) {
                        if (!response.isSuccessful()) {
                            // As in every list method here, a non-2xx response becomes a
                            // ResponseDataList built by onErrorList, not a null body.
                            data.setValue(new HandleError<ResponseDataList<SettingList.Grades.Branch>>().onErrorList(response));
                            return;
                        }
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<ResponseDataList<SettingList.Grades.Branch>> call, Throwable t) {
                        data.setValue(new HandleError<ResponseDataList<SettingList.Grades.Branch>>().onFailureList(t));

                    }
                });
        return data;
    }

    /**
     * Takes a branch id and forwards it unchanged.
     */
    public LiveData<ResponseDataList<SettingList.Grades.Branch.Major>> getMajors(int branchId) {
        MutableLiveData<ResponseDataList<SettingList.Grades.Branch.Major>> data =
                new MutableLiveData<ResponseDataList<SettingList.Grades.Branch.Major>>();


        // Error and failure handling is the same as in getBranches; only the element type, Major,
        // differs.
        RetrofitInstance.getInstance().
                getMajors(
                        new SharedPref(G.context).getToken(), branchId)
                .enqueue(new Callback<ResponseDataList<SettingList.Grades.Branch.Major>>() {
                    @Override
                    public void onResponse(Call<ResponseDataList<SettingList.Grades.Branch.Major>> call, Response<ResponseDataList<SettingList.Grades.Branch.Major>> response) {
                        if (!response.isSuccessful()) {
                            data.setValue(new HandleError<ResponseDataList<SettingList.Grades.Branch.Major>>().onErrorList(response));
                            return;
                        }
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<ResponseDataList<SettingList.Grades.Branch.Major>> call, Throwable t) {
                        data.setValue(new HandleError<ResponseDataList<SettingList.Grades.Branch.Major>>().onFailureList(t));

                    }
                });
        return data;
    }

    /**
     * The ints are passed in the order majorId, then gradeId, after the token. Both are int, so
     * swapping them would still compile and would silently query the wrong pair.
     */
    public LiveData<ResponseDataList<SettingList.Grades.Course>> getCourseOfMajor(int majorId, int gradeId) {
        MutableLiveData<ResponseDataList<SettingList.Grades.Course>> data =
                new MutableLiveData<ResponseDataList<SettingList.Grades.Course>>();


        RetrofitInstance.getInstance().
                getCourseOfMajor(
                        new SharedPref(G.context).getToken(), majorId, gradeId)
                .enqueue(new Callback<ResponseDataList<SettingList.Grades.Course>>() {
                    @Override
                    public void onResponse(Call<ResponseDataList<SettingList.Grades.Course>> call, Response<ResponseDataList<SettingList.Grades.Course>> response) {
                        if (!response.isSuccessful()) {
                            data.setValue(new HandleError<ResponseDataList<SettingList.Grades.Course>>().onErrorList(response));
                            return;
                        }
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<ResponseDataList<SettingList.Grades.Course>> call, Throwable t) {
                        data.setValue(new HandleError<ResponseDataList<SettingList.Grades.Course>>().onFailureList(t));

                    }
                });
        return data;
    }

    /**
     * Returns the courses for a whole grade, while getCourseOfMajor also narrows by major. Both
     * emit a ResponseDataList of the same Course type, so one observer can serve either.
     */
    public LiveData<ResponseDataList<SettingList.Grades.Course>> getCourseOfGrade(int gradeId) {
        MutableLiveData<ResponseDataList<SettingList.Grades.Course>> data =
                new MutableLiveData<ResponseDataList<SettingList.Grades.Course>>();


        RetrofitInstance.getInstance().
                getCourseOfGrade(
                        new SharedPref(G.context).getToken(), gradeId)
                .enqueue(new Callback<ResponseDataList<SettingList.Grades.Course>>() {
                    @Override
                    public void onResponse(Call<ResponseDataList<SettingList.Grades.Course>> call, Response<ResponseDataList<SettingList.Grades.Course>> response) {
                        if (!response.isSuccessful()) {
                            data.setValue(new HandleError<ResponseDataList<SettingList.Grades.Course>>().onErrorList(response));
                            return;
                        }
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<ResponseDataList<SettingList.Grades.Course>> call, Throwable t) {
                        data.setValue(new HandleError<ResponseDataList<SettingList.Grades.Course>>().onFailureList(t));

                    }
                });
        return data;
    }

    /**
     * Fetches the slider items; this is the only list method here that guards its error mapping
     * with try/catch.
     */
    public LiveData<ResponseDataList<Slider>> getSlider() {
        MutableLiveData<ResponseDataList<Slider>> data =
                new MutableLiveData<ResponseDataList<Slider>>();


        RetrofitInstance.getInstance().
                slider(
                        new SharedPref(G.context).getToken()
                )
                .enqueue(new Callback<ResponseDataList<Slider>>() {
                    @Override
                    public void onResponse(Call<ResponseDataList<Slider>> call, Response<ResponseDataList<Slider>> response) {
                        if (!response.isSuccessful()) {
                            // If onErrorList throws while building the error value, the exception
                            // is only printed and data is never set, so observers get no value for
                            // this request.
                            try {
                                data.setValue(new HandleError<ResponseDataList<Slider>>().onErrorList(response));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<ResponseDataList<Slider>> call, Throwable t) {
                        data.setValue(new HandleError<ResponseDataList<Slider>>().onFailureList(t));

                    }
                });
        return data;
    }


    /**
     * Unlike every other request in this class, checkVersion passes no token to RetrofitInstance.
     */
    public LiveData<ResponseDataObject<Version>> checkVersion() {
        MutableLiveData<ResponseDataObject<Version>> data = new MutableLiveData<ResponseDataObject<Version>>();
        RetrofitInstance.getInstance().checkVersion()
                .enqueue(new Callback<ResponseDataObject<Version>>() {
                    @Override
                    public void onResponse(Call<ResponseDataObject<Version>> call, Response<ResponseDataObject<Version>> response) {
                        if (!response.isSuccessful()) {
                            // Same guard as in getSlider: an exception while building the error
                            // value is printed and leaves data without a value.
                            try {
                                data.setValue(new HandleError<ResponseDataObject<Version>>().onError(response));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<ResponseDataObject<Version>> call, Throwable t) {
                        // Network or conversion failures are wrapped by onFailure, the object
                        // variant, because the payload is a single Version.
                        data.setValue(new HandleError<ResponseDataObject<Version>>().onFailure(t));

                    }
                });
        return data;
    }


}
