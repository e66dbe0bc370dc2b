package com.cyvivia.kakh.utils.interfaces;

import com.cyvivia.kakh.remote.data.models.Stats;

import java.util.List;

/**
 * Passes the chosen survey items along with the star rating given.
 */
public interface Survey {
    void add (List<Stats.Survey> list, int rating);
}
