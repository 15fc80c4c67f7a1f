/*
 * Fixed texts for the "desc" field of report bundles. The texts ending in " : " are prefixes
 * shaped to be followed by detail. getTimeOutDescription builds the only text that carries a
 * number.
 */
package com.fendabex.drariria;

/**
 * Readable descriptions that go with a DraririaError in the "desc" of report bundles.
 */
public class DraririaDescription {
    public static final String ALREADY_LOADING = "already loading";
    /**
     * A prefix form, with a space after the colon so that appended detail reads cleanly.
     */
    public static final String DRARIRIA_LOAD_EXCEPTION = "load exception : ";
    public static final String DRARIRIA_SHOW_EXCEPTION = "show exception : ";
    public static final String NOT_LOADED_TO_SHOW = "no loaded ad to show";
    public static final String NO_FILL = "no fill";
    public static final String NO_MORE_ITEM = "no more item to load";
    public static final String TIME_LIMIT = "time limited";
    public static final String MEDIA_INFO_BODY_EMPTY = "media info body is empty";
    public static final String MEDIA_INFO_CLIENT_ERROR = "media info client error";
    public static final String MEDIA_INFO_FAILURE = "media info failure : ";
    public static final String MEDIA_INFO_SERVER_ERROR = "media info server error";
    public static final String NETWORK_NOT_FOUND = "network adapter not found";
    public static final String LOAD_FAILED = "load failed";
    public static final String NETWORK_INITIALIZATION_FAILED = "network initialization failed";
    public static final String NETWORK_LOAD_PLACEMENT_EMPTY = "network placement is empty";
    public static final String NETWORK_TIME_OUT = "network time out";
    public static final String NOT_LOADED_ITEM = "item is not loaded";
    public static final String UNIT_INFO_CLIENT_ERROR = "unit info client error";
    public static final String UNIT_INFO_FAILURE = "unit info failure : ";
    public static final String UNIT_INFO_INACTIVE = "unit is inactive";
    public static final String UNIT_INFO_IS_NOT_LIVE = "unit is not live";
    public static final String UNIT_INFO_SERVER_ERROR = "unit info server error";

    /**
     * Takes whole seconds; for example, 15 gives "load time out : 15s".
     */
    public static String getTimeOutDescription(int seconds) {
        return "load time out : " + seconds + "s";
    }
}
