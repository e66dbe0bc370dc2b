/*
 * Plain data holder for a channel: teacher and course ids, price and quota numbers, text fields,
 * status, timestamps as strings, and nested course and teacher objects.
 */
package com.cyvivia.kakh.remote.data.models;

public class Channel {
    public int teacher_id;
    public int course_id;

    public String image_url;
    public int price;
    public int app_quota;
    public int teacher_quota;
    public String title;
    public String description;
    public String default_text;
    public String image;
    public int priority;
    public int status;
    public int free_days_count;
    /**
     * Reuses the course type nested in SettingList.Grades, so a channel's course has the same
     * shape as the settings course list.
     */
    public SettingList.Grades.Course course;
    public int id;
    public String updated_at;
    public String created_at;
    public Teacher teacher;
    public String student_status;
    public int sum_incomes;
}
