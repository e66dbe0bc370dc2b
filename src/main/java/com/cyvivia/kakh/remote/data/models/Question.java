/*
 * Serializable question with its images, student, teacher, course and answer type; each of these
 * nested types also declares Serializable.
 */
package com.cyvivia.kakh.remote.data.models;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

    public int id;
    public String title;
    public String body;
    public List<QuestionPic> images;
    /**
     * teacher_id is a String here, while student_id and the teacher ids in the other models are
     * ints.
     */
    public String teacher_id;
    public int student_id;
    public String status;
    public int answer_id;
    public AnswerType answer_type;
    public int course_id;
    public int price;
    public String find_teacher_type;
    public Student student;
    public Teacher teacher;
    public SettingList.Grades.Course course;
    public String created_at;
    public String updated_at;
    public String started_at;
    public String finished_at;

    /**
     * Inner class, so each instance refers to its enclosing Question; it mirrors
     * SettingList.AnswerType but adds a status.
     */
    public class AnswerType implements Serializable {
        public int id;
        public String title;
        public int price;
        public int status;
    }
}
