/*
 * Result of a gift card request: a success flag and a message.
 */
package com.cyvivia.kakh.remote.data.models;

public class GiftCard {
    public boolean success;
    public String message;
}
