/*
 * Serializable student account with contact fields and a nested profile read from profile_student.
 * The profile holds location ids, address, avatar, an integer wallet and branch, grade and major
 * ids.
 */
package com.cyvivia.kakh.remote.data.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Student implements Serializable {
    public int id;
    public String name;
    public String mobile;
    public String email;
    public String email_verified_at;
    public String avatar_url;
    public String created_at;
    public String updated_at;
    @SerializedName("profile_student")
    public StudentProfile profile;

    /**
     * Inner class, so each profile refers to its enclosing Student; wallet is an int, as is the
     * wallet in Transactions.
     */
    public class StudentProfile implements Serializable {
        public int id;
        public String gender;
        public int city_id;
        public int province_id;
        public String address;
        public String avatar;
        public String avatar_url;
        public int wallet;

        public String telephone;
        public String status;
        public String updated_at;
        public String created_at;
        public int user_id;
        public int branch_id;
        public int grade_id;
        public int major_id;
        public int notification;
    }
}
