/*
 * Wraps a Question under the JSON key class, which cannot be a Java field name.
 */
package com.cyvivia.kakh.remote.data.models;

import com.google.gson.annotations.SerializedName;

public class ClassRequest {

    @SerializedName("class")
    public Question question;
}
