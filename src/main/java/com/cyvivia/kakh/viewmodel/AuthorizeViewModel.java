/*
 * Exposes sign-up, login, logout and profile-update calls to screens. Each method passes its
 * arguments straight to the repository from AuthorizeRepository.getInstance() and returns that
 * call's LiveData, which the caller observes for a ResponseDataObject.
 */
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

public class AuthorizeViewModel extends AndroidViewModel {

    private AuthorizeRepository repository = AuthorizeRepository.getInstance();

    public AuthorizeViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * Sends only the phone number, and the typed Register payload comes back in the response.
     */
    public LiveData<ResponseDataObject<Register>> register(String phone) {
        return repository.register(phone);
    }

    /**
     * Arguments go to the repository in the order phone, activeCode, userAgent, pushToken.
     */
    public LiveData<ResponseDataObject<Login>> login(String phone, String activeCode, String userAgent, String pushToken) {
        return repository.login(phone, activeCode, userAgent, pushToken);
    }

    /**
     * Takes no arguments and returns the raw ResponseDataObject type, with no typed payload.
     */
    public LiveData<ResponseDataObject> logout() {
        return repository.logout();
    }

    /**
     * Arguments are passed to the repository in the same order. notification is taken as an int.
     */
    public LiveData<ResponseDataObject<Student>> updateProfile(String avatar, String name, String gender, int cityId, int notification,
                                                               int gradeId, int majorId, String address, String telephone) {
        return repository.updateProfile(avatar, name, gender, cityId, notification, gradeId, majorId, address, telephone);
    }

}
