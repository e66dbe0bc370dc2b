/*
 * Payment record: reference id and type, title, integer amount, creation time string and numeric
 * state.
 */
package com.cyvivia.kakh.remote.data.models;

public class Payment {
    public String ref_id;
    public String title;
    public int amount;
    public String created_at;
    public String ref_type;
    public int state;

}
