/*
 * Pairs a teacher with a numeric state value.
 */
package com.cyvivia.kakh.remote.data.models;

public class TeacherDetail {
    public int state;
    public Teacher teacher;

}
