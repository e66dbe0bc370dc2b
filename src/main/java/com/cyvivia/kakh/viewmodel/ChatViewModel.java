/*
 * Exposes a class chat to screens: paging through history, sending and deleting messages, and
 * ending or repeating a class. Each method forwards its arguments unchanged to the repository from
 * ChatRepository.getInstance() and returns its LiveData. Building requests, such as the multipart
 * parts, is left to the caller.
 */
package com.cyvivia.kakh.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.Chat;
import com.cyvivia.kakh.remote.data.models.ChatInfo;
import com.cyvivia.kakh.remote.data.models.Message;
import com.cyvivia.kakh.remote.data.models.Paginate;
import com.cyvivia.kakh.remote.data.models.Question;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.repository.ChatRepository;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ChatViewModel extends AndroidViewModel {

    private ChatRepository repository = ChatRepository.getInstance();

    public ChatViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * Fetches one page of a class's messages, and the response wraps a Paginate of Message inside
     * ChatInfo.
     */
    public LiveData<ResponseDataObject<ChatInfo<Paginate<Message>>>> chatHistory(int classId, int page) {
        return repository.chatHistory(classId, page);
    }

    /**
     * map holds the named text parts and file holds the single attachment part; the caller builds
     * both and they are sent unchanged.
     */
    public LiveData<ResponseDataObject<Chat>> sendMessageInChat(Map<String, RequestBody> map, MultipartBody.Part file) {
        return repository.sendMessageInChat(map, file);
    }

    /**
     * Deletes by message id alone, and the response is untyped.
     */
    public LiveData<ResponseDataObject> deleteMessageFromChat(int messageId) {
        return repository.deleteMessageFromChat(messageId);
    }

    /**
     * Ends the class with the chosen survey ids and a star rate. The list and the rate are sent as
     * is, without checks here.
     */
    public LiveData<ResponseDataObject> endClass(int classId, List<Integer> surveyIds, int rate) {
        return repository.endClass(classId, surveyIds, rate);
    }

    /**
     * Asks to repeat the class by its id, and the response carries a Question.
     */
    public LiveData<ResponseDataObject<Question>> repeatClass(int classId) {
        return repository.repeatClass(classId);
    }
}
