/*
 * Exposes class requests to screens: sending a request, reading a question's details, and
 * accepting or cancelling. Each method forwards to the repository from
 * RequestOfClassRepository.getInstance() and returns its LiveData.
 */
package com.cyvivia.kakh.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.ClassRequest;
import com.cyvivia.kakh.remote.data.models.Question;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.repository.RequestOfClassRepository;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestClassViewModel extends AndroidViewModel {

    private RequestOfClassRepository repository = RequestOfClassRepository.getInstance();

    public RequestClassViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * map carries the named text fields and parts the attached files, both built by the caller.
     * The created model Class comes back, written fully qualified so it does not resolve to
     * java.lang.Class.
     */
    public LiveData<ResponseDataObject<com.cyvivia.kakh.remote.data.models.Class>> requestClass(Map<String, RequestBody> map,
                                                            List<MultipartBody.Part> parts) {
        return repository.requestClass(map, parts);
    }

    /**
     * Forwards to getQuestionDetail, and the response is a ClassRequest, not a Question.
     */
    public LiveData<ResponseDataObject<ClassRequest>> questionDetail(int questionId) {
        return repository.getQuestionDetail(questionId);
    }

    /**
     * Accepts by question id, whereas cancelClass below takes a class id and returns a Question.
     */
    public LiveData<ResponseDataObject> acceptClass(int questionId) {
        return repository.acceptClass(questionId);
    }

    public LiveData<ResponseDataObject<Question>> cancelClass(int classId) {
        return repository.cancelClass(classId);
    }
}
