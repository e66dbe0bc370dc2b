package com.cyvivia.kakh.utils.interfaces;

public interface Wallet {
    /**
     * Hands over the gift code (null or empty when none was accepted) and the amount to pay.
     */
    void calculate (String giftCode, int amount);
}
