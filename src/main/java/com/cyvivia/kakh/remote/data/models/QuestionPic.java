/*
 * Serializable image entry; its one constructor sets only id and image, leaving doc_type, type and
 * image_url null until assigned.
 */
package com.cyvivia.kakh.remote.data.models;

import java.io.Serializable;

public class QuestionPic implements Serializable {

    public String image;
    public String doc_type;
    public String type;
    public int id;
    public String image_url;

    public QuestionPic(int id, String image) {
        this.image = image;
        this.id = id;
    }
}
