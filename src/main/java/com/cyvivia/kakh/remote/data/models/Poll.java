/*
 * Poll entry with only an id and a title.
 */
package com.cyvivia.kakh.remote.data.models;

public class Poll {
    public int id;
    public String title;
}
