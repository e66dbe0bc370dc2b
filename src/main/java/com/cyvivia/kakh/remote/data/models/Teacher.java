/*
 * Serializable teacher account with contact fields, a profile under profile_teacher, a numeric
 * state, available educational groups and a nested user record. TeacherProfile and User are inner
 * classes, so each instance refers to its enclosing Teacher.
 */
package com.cyvivia.kakh.remote.data.models;

import java.io.Serializable;
import java.util.List;

public class Teacher implements Serializable {
    public int id;
    /**
     * name starts as an empty string, not null, until assigned.
     */
    public String name ="";
    public String mobile;
    public String email;
    public String email_verified_at;
    public String avatar_url;
    public String created_at;
    public String updated_at;
    public TeacherProfile profile_teacher;
    public int state;
    public List<EducationalGroup> available_teacher_edu_groups;
    public User user;
    public class TeacherProfile implements Serializable {
        public int id;
        public int teacher_code;
        public String status;
        public String gender;
        public String biography;
        public int city_id;
        public int province_id;
        public String office_address;
        public String office_telephone;
        public String academic_degree;
        public String major;
        public String avatar;
        public String avatar_url;
        public String updated_at;
        public String description;
        public String created_at;
        public int user_id;
        /**
         * rate is a float, as in ClassTeacher and TeacherList.
         */
        public float rate;
        public int half_price;
        public int state;
        public int notification;
    }

    public class User implements Serializable {
        public int id;
        public String name;
        public String mobile;
        /**
         * email and email_verified_at are typed Object, so callers must check or cast them before
         * use as a string.
         */
        public Object email;
        public Object email_verified_at;
        public String updated_at;
        public String created_at;
        /**
         * Elements are untyped Object, unlike the outer Teacher's list of EducationalGroup.
         */
        public List<Object> available_teacher_edu_groups;
    }
}
