/*
 * Response envelope with a success flag, a list of type T items and a message.
 */
package com.cyvivia.kakh.remote.data.models;

import java.util.List;

public class ResponseDataList<T> {
    public boolean success;
    public List<T> data;
    public String message;
}
