/*
 * Upload callback carrying a success message, a progress percentage, or an error message.
 */
package com.cyvivia.kakh.utils.interfaces;

public interface FileUploadCallback {
    void onSuccess(String message);
    void onProgressUpdate(int percentage);
    void onError(String message);
}
