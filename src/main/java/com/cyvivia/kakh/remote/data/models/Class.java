/*
 * Data holder for a question class with teacher, course and answer type; body defaults to an empty
 * string rather than null until assigned.
 */
package com.cyvivia.kakh.remote.data.models;

public class Class {
    public int id;
    public String title;
    public String body = "";
    public int teacher_id;
    public int answer_id;
    /**
     * Uses the settings answer type shape, while ClassInfo stores the same field as a plain
     * string.
     */
    public SettingList.AnswerType answer_type;
    public int price;
    public String status;
    public String created_at;
    public String started_at;
    public String finished_at;
    public Teacher teacher;
    public String find_teacher_type;
    public SettingList.Grades.Course course;

}
