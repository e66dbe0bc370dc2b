/*
 * One teacher row: teacher code, float rate and rating count, course name and id, and the on and
 * favorites ints. @SerializedName maps snake_case keys to camelCase fields.
 */
package com.cyvivia.kakh.remote.data.models;

import com.google.gson.annotations.SerializedName;

public class TeacherList {
    public int id;
    @SerializedName("teacher_code")
    public int teacherCode;
    public float rate;
    @SerializedName("rates_count")
    public int ratesCount;
    public String course;
    @SerializedName("course_id")
    public int courseId;
    public int on;
    public int favorites;
}
