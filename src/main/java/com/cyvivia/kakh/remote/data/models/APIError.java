/*
 * Error payload: a message plus field names, each mapped to a list of message strings.
 */
package com.cyvivia.kakh.remote.data.models;

import java.util.List;
import java.util.Map;

public class APIError {
    public String message;
    public Map<String, List<String>> errors;
}
