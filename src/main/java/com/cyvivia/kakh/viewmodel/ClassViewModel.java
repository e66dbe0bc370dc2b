/*
 * Exposes class listings by forwarding to the repository from ClassRepository.getInstance() and
 * returning its LiveData.
 */
package com.cyvivia.kakh.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.ResponseDataList;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.repository.ClassRepository;

public class ClassViewModel extends AndroidViewModel {

    private ClassRepository repository = ClassRepository.getInstance();

    public ClassViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The model is written fully qualified because a plain Class would resolve to java.lang.Class.
     * Each call returns one page of classes, narrowed by the filter string.
     */
    public LiveData<ResponseDataObject<Paginate<com.cyvivia.kakh.remote.data.models.Class>>> classList(int page, String filter) {
        return repository.classList(page, filter);
    }

    /**
     * Takes no page: the finished classes come back as a ResponseDataList.
     */
    public LiveData<ResponseDataList<com.cyvivia.kakh.remote.data.models.Class>> finishedClass() {
        return repository.finishedClass();
    }


}
