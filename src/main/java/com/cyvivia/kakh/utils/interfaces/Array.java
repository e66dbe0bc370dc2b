/*
 * Callback interface that receives a list of Stats.Survey items.
 */
package com.cyvivia.kakh.utils.interfaces;

import com.cyvivia.kakh.remote.data.models.Stats;

import java.util.List;

public interface Array {
    void add (List<Stats.Survey> list);
}
