/*
 * Summary of a channel: numeric status, code, title, name and date string.
 */
package com.cyvivia.kakh.remote.data.models;

public class ChannelDetails {
    public int status;
    public String code;
    public String title;
    public String name;
    public String date;
}
