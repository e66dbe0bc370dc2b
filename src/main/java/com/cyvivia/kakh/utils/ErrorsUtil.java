/*
 * Turns the error body of a failed Retrofit response into an APIError, using the converter
 * registered on the shared Retrofit instance.
 */
package com.cyvivia.kakh.utils;

import android.util.Log;

import com.cyvivia.kakh.remote.data.RetrofitInstance;
import com.cyvivia.kakh.remote.data.models.APIError;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorsUtil {

    public static APIError parseError(Response<?> response) {
        Converter<ResponseBody, APIError> converter =
                RetrofitInstance.retrofit()
                        .responseBodyConverter(APIError.class, new Annotation[0]);

        APIError error;

        try {

            // An IOException while reading the body is caught below and yields a new, empty
            // APIError, so callers get an object back instead of an exception.
            error = converter.convert(response.errorBody());
            Log.e("sfsdfsd", "try " + error.message);

        } catch (IOException e) {
            Log.e("sfsdfsd", "catch " + e.getMessage());
            return new APIError();
        }

        return error;

    }
}
