/*
 * Holds one redirect URL string in a camelCase field.
 */
package com.cyvivia.kakh.remote.data.models;

public class RedirectUrl {

    public String redirectUrl;
}
