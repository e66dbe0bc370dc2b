/*
 * Exposes paged inbox messages by forwarding to the repository from
 * MessageRepository.getInstance().
 */
package com.cyvivia.kakh.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.Inbox;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.repository.MessageRepository;

public class MessageViewModel extends AndroidViewModel {

    private MessageRepository repository = MessageRepository.getInstance();
    private LiveData<ResponseDataObject> logout;

    public MessageViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Logs the page number at error level, then returns the LiveData from getAllMessage for that
     * page.
     */
    public LiveData<ResponseDataObject<Paginate<Inbox>>> getMessages(int page) {
        Log.e("page", ":" + page);
        return repository.getAllMessage(page);
    }


}
