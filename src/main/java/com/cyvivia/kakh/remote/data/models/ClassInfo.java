/*
 * Detailed view of one class, with its image entries, teacher name and code, a ClassTeacher
 * profile and a favorite flag.
 */
package com.cyvivia.kakh.remote.data.models;

import java.util.List;

public class ClassInfo {
    public int id;
    public String title;
    public String body;
    public List<Images> images;
    public int teacher_id;
    public String status;
    public String course;
    public String teacher_name;
    public int teacher_code;
    public int price;
    public String started_at;
    public String finished_at;
    public ClassTeacher teacher;
    public int answer_id;
    /**
     * Unlike Class, answer_type is a plain string here, and course is a string rather than a
     * course object.
     */
    public String answer_type;
    public boolean favorite;

    /**
     * Each image has an id and a URL string.
     */
    public class Images {
        public int id;
        public String image_url;
    }
}
