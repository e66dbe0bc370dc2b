/*
 * Stand-in for a library no registry here serves (Firebase is not used; nothing may contact
 * Google): the base of the app's push-message service. No push service delivers to this one;
 * onMessageReceived runs only when something in the app or a test calls it with a
 * RemoteMessage. The service cannot be bound.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** A push message for this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** The installation's push token changed. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
