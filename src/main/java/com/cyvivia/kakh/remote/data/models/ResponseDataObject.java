/*
 * Response envelope for one T value plus a code and success flag; message starts empty rather than
 * null.
 */
package com.cyvivia.kakh.remote.data.models;

public class ResponseDataObject<T> {
    public int code;
    public boolean success;
    public T data;
    public String message = "";
}
