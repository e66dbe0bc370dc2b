/*
 * Links a teacher to a major through ids and nested objects, with status, rejection text, state
 * and half_price. It is Serializable, as Teacher is, and Teacher holds a list of these.
 */
package com.cyvivia.kakh.remote.data.models;

import java.io.Serializable;

public class EducationalGroup implements Serializable {

    public String updated_at;
    public String created_at;
    public String status;
    public String reject_description;
    public int major_id;
    public int teacher_id;
    public Major major;
    public int manager_group_id;
    public Teacher teacher;
    public int id;
    public int state;
    public int half_price;
}
