/*
 * Teacher profile summary: biography, major, academic degree and a float rating.
 */
package com.cyvivia.kakh.remote.data.models;

public class ClassTeacher {
    public String biography;
    public String major;
    public String academic_degree;
    public float rate;
}
