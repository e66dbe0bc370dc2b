package com.cyvivia.kakh.remote.data.models;

import java.util.List;

/**
 * A page of a paged list: its items, and the URL of the next page (null on the last page).
 */
public class Paginate<T> {
    public List<T> data;
    public String next_page_url;
}
