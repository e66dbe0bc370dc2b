/*
 * A complaint with title, body, status and a refund number, plus a nested summary of the class it
 * concerns.
 */
package com.cyvivia.kakh.remote.data.models;

public class Complaint {
    public int id;
    public String title;
    public String body;
    public ClassInfo question_class;
    public String date;
    public String created_at;
    public String status;
    public int refund;

    /**
     * Separate from the top-level ClassInfo despite the same name: course here is a settings
     * course object, and there is no image list.
     */
    public class ClassInfo {
        public String title;
        public int id;
        public String answer_type;
        public int answer_id;
        public SettingList.Grades.Course course;
        public String status;
        public String teacher_name;
        public int teacher_id;
        public int price;
        public String body;

    }
}
