/*
 * Pairs an attachment's numeric id with its file path string.
 */
package com.cyvivia.kakh.remote.data.models;

public class Attachment {
    public int id;
    public String filePath;
}
