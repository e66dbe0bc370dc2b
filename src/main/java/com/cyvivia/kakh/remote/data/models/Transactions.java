/*
 * Wallet balance as an int plus transactions of a caller-chosen type T.
 */
package com.cyvivia.kakh.remote.data.models;

public class Transactions<T> {
    public int wallet;
    public T transactions;
}
