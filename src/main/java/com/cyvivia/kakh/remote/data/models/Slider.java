/*
 * Slider item with an image and link, a priority number, status and expiry, and creation and
 * update timestamps as strings.
 */
package com.cyvivia.kakh.remote.data.models;

public class Slider {
    public int id;
    public String title;
    public String image;
    public String link;
    public String expired_at;
    public int priority;
    public String status;
    public String created_at;
    public String updated_at;
    public String image_url;

}
