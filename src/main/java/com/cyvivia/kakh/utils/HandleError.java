/*
 * Turns failed API calls into error results that carry a user-facing message. onError and
 * onErrorList read HTTP error responses, while onFailure and onFailureList handle thrown network
 * exceptions. Each instance owns one object result and one list result; the constructor marks both
 * unsuccessful and they are then reused. Every call on the same instance therefore overwrites and
 * returns that same object. Messages come either from server error bodies, through ErrorsUtil, or
 * from string resources read through G.context, which must already be set.
 */
package com.cyvivia.kakh.utils;

import android.util.Log;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.APIError;
import com.cyvivia.kakh.remote.data.models.ResponseDataList;
import com.cyvivia.kakh.remote.data.models.ResponseDataObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;
import java.util.Set;

import retrofit2.Response;

public class HandleError<T> {

    private ResponseDataList responseDataList;
    /**
     * Created once per instance; success stays false, and only message and code are changed by the
     * methods below.
     */
    private ResponseDataObject responseData = new ResponseDataObject<>();

    public HandleError() {
        responseData.success = false;
        responseDataList = new ResponseDataList<>();
        responseDataList.success = false;
    }

    public ResponseDataObject onError(Response response) {
        Log.e("response", "code " + response.code());
        responseData.code = response.code();
        // A 500 response skips body parsing and uses the generic server-error text.
        if (response.code() == 500) {
            responseData.message = G.context.getString(R.string.internal_server_error);
        } else {
            APIError error = ErrorsUtil.parseError(response);
            if (error != null && error.errors != null) {
                // The loop assigns on every key, so the message ends up as the first text of
                // whichever key the map visits last. With a single field error, that error's first
                // message is shown. requireNonNull throws if a key maps to null.
                Set<String> keys = error.errors.keySet();

                for (String key : keys) {
                    responseData.message = Objects.requireNonNull(error.errors.get(key)).get(0);
                }
            } else if (error != null && error.message != null) {
                responseData.message = error.message;
            } else {
                // The body held neither field errors nor a message, so a generic
                // connection-problem text is used.
                responseData.message = G.context.getString(R.string.problem_connection);
            }
        }
        return responseData;
    }

    /**
     * Same message selection as onError, but for the list result; here the HTTP code is only
     * logged, not stored.
     */
    public ResponseDataList onErrorList(Response response) {
        Log.e("response", "code " + response.code());

        if (response.code() == 500) {
            responseDataList.message = G.context.getString(R.string.internal_server_error);
        } else {
            APIError error = ErrorsUtil.parseError(response);
            if (error != null && error.errors != null) {
                Set<String> keys = error.errors.keySet();

                for (String key : keys) {
                    responseDataList.message = Objects.requireNonNull(error.errors.get(key)).get(0);
                }
            } else if (error.message != null) {
                responseDataList.message = error.message;
            } else {
                responseDataList.message = G.context.getString(R.string.problem_connection);
            }
        }
        return responseDataList;
    }

    public ResponseDataObject onFailure(Throwable t) {
        // SocketTimeoutException extends IOException, so it must be tested first, or timeouts
        // would get the connection-problem text.
        if (t instanceof SocketTimeoutException) {
            Log.e("onFailure", " SocketTimeoutException " + t.getMessage());
            responseData.message = G.context.getString(R.string.no_internet);
        } else if (t instanceof IOException) {
            Log.e("onFailure", " IOException " + t.getMessage());
            responseData.message = G.context.getString(R.string.problem_connection);
            // NetworkConnectionInterceptor throws an IOException with the message "No network"
            // when the device is offline; this check maps that case to the no-internet text.
            if (t.getMessage() != null && t.getMessage().contains("No network")) {
                responseData.message = G.context.getString(R.string.no_internet);
            }
        } else {
            responseData.message = G.context.getString(R.string.problem_connection);
        }
        return responseData;
    }

    public ResponseDataList onFailureList(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            Log.e("onFailure", " SocketTimeoutException " + t.getMessage());
            responseDataList.message = G.context.getString(R.string.no_internet);
        } else if (t instanceof IOException) {
            Log.e("onFailure", " IOException " + t.getMessage());
            responseDataList.message = G.context.getString(R.string.problem_connection);
            if (t.getMessage() != null && t.getMessage().contains("No network")) {
                responseDataList.message = G.context.getString(R.string.no_internet);
            }
        } else {
            responseDataList.message = G.context.getString(R.string.problem_connection);
        }
        return responseDataList;
    }
}
