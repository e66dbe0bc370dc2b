package com.cyvivia.kakh.utils.interfaces;

import com.cyvivia.kakh.remote.data.models.Stats;

import java.util.List;

/**
 * Passes the survey list along with the position it belongs to.
 */
public interface Survey {
    void add (List<Stats.Survey> list, int position);
}
