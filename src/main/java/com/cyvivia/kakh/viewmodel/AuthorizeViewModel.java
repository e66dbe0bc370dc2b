package com.cyvivia.kakh.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.Login;
import com.cyvivia.kakh.remote.data.models.Register;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.Student;
import com.cyvivia.kakh.repository.AuthorizeRepository;

/**
 * Forwards each call to the shared AuthorizeRepository singleton and returns its LiveData
 * unchanged. Results and errors are produced by the repository.
 */
public class AuthorizeViewModel extends AndroidViewModel {

    private AuthorizeRepository repository = AuthorizeRepository.getInstance();

    public AuthorizeViewModel(@NonNull Application application) {
        super(application);
    }


    public LiveData<ResponseDataObject<Register>> register(String phone) {
        return repository.register(phone);
    }

    public LiveData<ResponseDataObject<Login>> login(String phone, String deviceId, String deviceName, String appVersion) {
        return repository.login(phone, deviceId, deviceName, appVersion);
    }

    /**
     * The response has no typed payload, so only its status and message are meaningful here.
     */
    public LiveData<ResponseDataObject> logout() {
        return repository.logout();
    }

    /**
     * Arguments are passed to the repository in the same order. refCode is taken as an int.
     */
    public LiveData<ResponseDataObject<Student>> updateProfile(String firstName, String lastName, String email, int courseId, int branchId,
                                                               int majorId, int refCode, String phone, String bio) {
        return repository.updateProfile(firstName, lastName, email, courseId, branchId, majorId, refCode, phone, bio);
    }

}
