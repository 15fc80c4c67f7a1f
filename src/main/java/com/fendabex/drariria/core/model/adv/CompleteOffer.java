/*
 * Holds the three fields of the complete-offer answer, with getters only and no setters or logic.
 */
package com.fendabex.drariria.core.model.adv;

/**
 * Answer of the complete-offer request.
 */
public class CompleteOffer {
    boolean result;
    int code;
    String message;

    public boolean isResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
