/*
 * Login result: the student, access token and token type, unread message count, and invite URL and
 * text; @SerializedName maps snake_case JSON keys to camelCase fields.
 */
package com.cyvivia.kakh.remote.data.models;

import com.google.gson.annotations.SerializedName;

public class Login {
    public Student student;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("token_type")
    public String tokenType;
    @SerializedName("unread_messages")
    public int unreadMessage;

    public String invite_url;
    public String invite_text;
}
