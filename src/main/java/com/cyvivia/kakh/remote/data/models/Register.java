/*
 * Registration result carrying the activation code, read from active_code as an int.
 */
package com.cyvivia.kakh.remote.data.models;

import com.google.gson.annotations.SerializedName;

public class Register {
    @SerializedName("active_code")
    public int activeCode;
}
