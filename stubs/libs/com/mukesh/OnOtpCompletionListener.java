/*
 * Stand-in for a library no registry here serves (a one-time-code input; see OtpView).
 * Called with the whole code once as many characters are typed as the view has boxes.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
