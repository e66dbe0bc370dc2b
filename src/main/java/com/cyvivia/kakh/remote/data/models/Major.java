/*
 * Serializable major belonging to a grade, kept both as grade_id and as a nested Grade, which is
 * also Serializable.
 */
package com.cyvivia.kakh.remote.data.models;

import java.io.Serializable;

public class Major implements Serializable {
    public String created_at;
    public String updated_at;
    public String status;
    public int grade_id;
    public Grade grade;
    public int id;
    public String name;
}
