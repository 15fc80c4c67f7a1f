/*
 * Outcome of validating a sponsorship item: a valid flag plus an error code and reason. The fields
 * are package-private and the class has no setters.
 */
package com.fendabex.drariria.core.model;

public class SponsorshipValidateItem {

    /**
     * Error codes run from 1001 to 1006; an unset errorCode stays 0, which matches none of them.
     */
    public static final int ERROR_ITEM_NOT_FOUND = 1001;
    public static final int ERROR_ITEM_NOT_ACTIVE = 1002;
    public static final int ERROR_NOT_VALID_PERIOD = 1003;
    public static final int ERROR_TOTAL_ITEMS_EXHAUSTED = 1004;
    public static final int ERROR_TODAY_ITEMS_EXHAUSTED = 1005;
    public static final int ERROR_ALREADY_PARTICIPATED = 1006;

    boolean valid;
    int errorCode;
    String errorReason;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return "SponsorshipValidateItem{" +
                "valid=" + valid +
                ", errorCode=" + errorCode +
                ", errorReason='" + errorReason + '\'' +
                '}';
    }
}
