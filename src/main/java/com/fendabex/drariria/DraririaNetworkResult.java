/*
 * These codes are separate from DraririaError's codes: 3 here means no fill, but 3 there is
 * INTERNAL_ERROR.
 */
package com.fendabex.drariria;

/**
 * The "result" value that network events put into their report bundles.
 */
public class DraririaNetworkResult {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_COMMON_FAIL = 2;
    public static final int RESULT_NO_FILL = 3;
    public static final int RESULT_TIME_OUT = 4;
    public static final int RESULT_NOT_FOUND_ADAPTER = 5;
}
