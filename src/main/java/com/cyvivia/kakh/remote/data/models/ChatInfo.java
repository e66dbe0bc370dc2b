/*
 * Wraps class details, read from the JSON key info, together with chats of a caller-chosen type T.
 */
package com.cyvivia.kakh.remote.data.models;

import com.google.gson.annotations.SerializedName;

public class ChatInfo<T> {
    @SerializedName("info")
    public ClassInfo classInfo;
    public T chats;
}
