package com.cyvivia.kakh.utils.interfaces;

public interface Wallet {
    /**
     * The amount arrives as text; parsing it is left to the implementer.
     */
    void calculate (String amount, int questionId);
}
