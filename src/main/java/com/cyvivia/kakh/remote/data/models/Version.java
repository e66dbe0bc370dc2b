/*
 * Version check: whether a student update is required, plus the student Android version string and
 * URL.
 */
package com.cyvivia.kakh.remote.data.models;

public class Version {
    public boolean student_update_required;
    public String student_android_version;
    public String student_android_url;
}
