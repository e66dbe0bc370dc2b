/*
 * One chat message; @SerializedName maps JSON keys such as seen_at, message_by and message_url to
 * the differently named fields seen, messageBy and fileUrl.
 */
package com.cyvivia.kakh.remote.data.models;

import com.google.gson.annotations.SerializedName;

public class Message {

    public int id;
    public String message;

    @SerializedName("seen_at")
    public String seen;
    @SerializedName("message_by")
    public String messageBy;
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("created_at")
    public String createdAt;

    public int teacher_id;

    @SerializedName("file_name")
    public String fileName;
    /**
     * Read from message_url, not file_url, and paired with fileName.
     */
    @SerializedName("message_url")
    public String fileUrl ;

}
