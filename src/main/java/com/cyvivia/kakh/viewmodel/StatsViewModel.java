/*
 * Exposes statistics by forwarding to the repository from StatsRepository.getInstance().
 */
package com.cyvivia.kakh.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.remote.data.models.Stats;
import com.cyvivia.kakh.repository.StatsRepository;

public class StatsViewModel extends AndroidViewModel {

    private StatsRepository repository = StatsRepository.getInstance();

    public StatsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Takes no arguments, and the Stats model arrives wrapped in a ResponseDataObject.
     */
    public LiveData<ResponseDataObject<Stats>> getStats() {
        return repository.getStats();
    }


}
