/*
 * Exposes channel listing, subscription and channel content to screens by forwarding each call
 * unchanged to the repository from ChannelRepository.getInstance() and returning its LiveData. It
 * keeps no state besides that reference.
 */
package com.cyvivia.kakh.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.cyvivia.kakh.remote.data.models.Channel;
import com.cyvivia.kakh.remote.data.models.ChannelContent;
import com.cyvivia.kakh.remote.data.models.ChannelList;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;
import com.cyvivia.kakh.repository.ChannelRepository;

public class ChannelViewModel extends AndroidViewModel {

    private ChannelRepository repository = ChannelRepository.getInstance();

    public ChannelViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Lists one page of channels narrowed by grade id and major id, passed on in that order.
     */
    public LiveData<ResponseDataObject<ChannelList>> channelList(int page, int gradeId, int majorId) {
        return repository.channelList(page, gradeId, majorId);
    }

    /**
     * Joins the channel with this id, with a coupon code or null. The response carries the
     * resulting Channel.
     */
    public LiveData<ResponseDataObject<Channel>> subscribe(String couponCode, int channelId) {
        return repository.subscribe(couponCode, channelId);
    }

    /**
     * Reverses subscribe for the channel id, and the response is untyped.
     */
    public LiveData<ResponseDataObject> unSubscribe(int channelId) {
        return repository.unSubscribe(channelId);
    }

    /**
     * Takes channelId before page, the reverse of channelList's page-first order.
     */
    public LiveData<ResponseDataObject<ChannelContent>> channelContent(int channelId, int page) {
        return repository.channelContent(channelId, page);
    }


}
