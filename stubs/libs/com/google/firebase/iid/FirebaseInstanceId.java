/*
 * Stand-in for a library no registry here serves (Firebase is not used; nothing may contact
 * Google): hands out this installation's push token. The token is made on the device, from 32
 * random bytes (hex), the first time it is asked for, and kept in the app's own
 * SharedPreferences ("instance_id") so it stays the same across runs. No server knows it, so no
 * push message arrives for it.
 * Only what the app calls: getInstance().getInstanceId() (then the Task's success listener and
 * getToken()).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFS = "instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /** Used while no application context can be found (then the token lasts only this run). */
    private String memoryToken;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = token();
        return new Task<InstanceIdResult>(() -> token);
    }

    private synchronized String token() {
        Context context = applicationContext();
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs != null ? prefs.getString(KEY_TOKEN, null) : memoryToken;
        if (token == null || token.isEmpty()) {
            token = newToken();
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).apply();
            } else {
                memoryToken = token;
            }
        }
        return token;
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The running app's Application (android.app.ActivityThread knows it), or null. */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Context ? (Context) app : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
