/*
 * Flat channel description with a price, start and finish timestamps as strings, a status string
 * and a numeric channel code.
 */
package com.cyvivia.kakh.remote.data.models;

public class ChannelInfo {
    public int id;
    public String title;
    public int price;
    public String started_at;
    public String finished_at;
    public String status;
    public String course;
    public String body;
    public String message;
    public int channel_code;
}
