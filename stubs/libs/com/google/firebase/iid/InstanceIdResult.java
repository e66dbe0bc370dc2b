/*
 * Stand-in for a library no registry here serves (Firebase is not used; nothing may contact
 * Google): the push token of this installation (see FirebaseInstanceId).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
