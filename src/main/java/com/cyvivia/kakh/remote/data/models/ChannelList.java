/*
 * Pairs a plain list named myChannels with one paginated page of channels.
 */
package com.cyvivia.kakh.remote.data.models;

import java.util.List;

public class ChannelList {

    public List<Channel> myChannels;
    public Paginate<Channel> channels;
}
