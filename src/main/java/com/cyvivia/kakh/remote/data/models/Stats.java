/*
 * Summary for the student: the student record, unread message count, favorite teachers, survey
 * entries and invite URL and text.
 */
package com.cyvivia.kakh.remote.data.models;

import java.util.List;

public class Stats {
    public Student student;
    public int unread_messages;
    public List<Teacher> teacher_favorites;
    public List<Survey> survey_texts;
    public String invite_url;
    public String invite_text;

    /**
     * Survey entry with an id, title and survey_type string.
     */
    public class Survey {
        public int id;
        public String title;
        public String survey_type;
    }
}
