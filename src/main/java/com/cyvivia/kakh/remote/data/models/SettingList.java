/*
 * Settings lookup data: provinces, cities, the grade tree, flat lists of branches, courses and
 * majors, app texts, answer types and academic degree names. Grades nest branches and branches
 * nest majors, while grades and majors both list courses. The same Course type therefore appears
 * both in the tree and in the flat list.
 */
package com.cyvivia.kakh.remote.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingList {
    public List<Provinces> provinces;
    public List<Cities> cities;
    public List<Grades> grades;
    public List<Grades.Branch> branches;
    public List<Grades.Course> courses;
    public List<Grades.Branch.Major> majors;
    public AppTexts appTexts;
    public List<AnswerType> answerTypes;
    /**
     * Read from academicDegrees; it starts as an empty list, so it is not null unless set to null.
     */
    @SerializedName("academicDegrees")
    public List<String> academicDegree = new ArrayList<>();

    /**
     * Cities is the only static nested class here; the others are inner classes whose instances
     * refer to an enclosing object.
     */
    public static class Cities {
        public int id;
        public String name;
        public int province_id;
    }

    public class Provinces {
        public int id;
        public String name;
    }

    public class AnswerType {
        public int id;
        public int price;
        public String title;
    }

    public class Grades {
        public int id;
        public String name;


        public int has_majors;

        public int has_courses;
        public List<Branch> branches;
        public List<Course> courses;

        public class Branch {
            public int id;
            public String name;

            public List<Major> majors;

            public class Major {
                public int id;
                public String name;
                public List<Course> courses;
            }
        }

        /**
         * Serializable, and reused by Channel, Class, Question and Complaint for their course
         * field.
         */
        public class Course implements Serializable {
            public int id;
            public String name;
            public int grade_id;
            /**
             * This is the top-level Grade, not the Grades class that encloses Course.
             */
            public Grade grade;
        }
    }

    public class AppTexts {
        public String about_text;
        public String student_rules_text;
        public String student_guide_text;
    }


}
