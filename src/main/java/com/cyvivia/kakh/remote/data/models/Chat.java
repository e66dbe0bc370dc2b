/*
 * Chat list entry with a code, numeric status, title, name and date string.
 */
package com.cyvivia.kakh.remote.data.models;

public class Chat {
    public String code;
    public int status;
    public String title;
    public String name;
    public String date;
}
