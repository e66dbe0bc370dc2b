/*
 * Callback interface that receives a list of Integer values.
 */
package com.cyvivia.kakh.utils.interfaces;

import java.util.List;

public interface ArrayInteger {
    void get(List<Integer> integers);
}
