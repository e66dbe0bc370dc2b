/*
 * Inbox message with body, title and creation time; its nested pivot carries the read_at string.
 */
package com.cyvivia.kakh.remote.data.models;

import com.google.gson.annotations.SerializedName;

public class Inbox {
    public int id;
    public String body;
    public String title;
    @SerializedName("created_at")
    public String created_at;
    public Pivot pivot;
    public class Pivot {
        @SerializedName("read_at")
        public String read_at;
    }
}
