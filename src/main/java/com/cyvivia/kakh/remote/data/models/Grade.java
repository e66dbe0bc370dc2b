/*
 * Serializable grade with id, name, status and has_majors; type is 0 unless set.
 */
package com.cyvivia.kakh.remote.data.models;

import java.io.Serializable;

public class Grade implements Serializable {
    public int id;
    public String name;
    public String status;
    public int has_majors;
    public int type = 0;
}
