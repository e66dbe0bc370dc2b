/*
 * A titled message with body, destails text and a date read from created_at; the nested pivot
 * holds read_at.
 */
package com.cyvivia.kakh.remote.data.models;

import com.google.gson.annotations.SerializedName;

public class Messages {
    public int id;
    public String body;
    public String title;
    public String destails;
    @SerializedName("created_at")
    public String date;
    public Pivot pivot;

    public class Pivot {
        @SerializedName("read_at")
        public String read_at;
    }
}
