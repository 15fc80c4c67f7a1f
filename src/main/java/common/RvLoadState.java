/*
 * Constants only, with no fields or methods of their own.
 */
package common;

/**
 * Load state of the offerwall's floating rewarded video.
 */
public enum RvLoadState {
    NOT_INITIALIZED,
    INITIALIZED,
    LOADING,
    LOAD_SUCCESS,
    OFFERWALL_RV_INFO_LOADED,
    NO_FILL,
    TIME_LIMITED,
    LOAD_OR_SHOW_FAILURE,
    UNEXPECTED_LOAD_FAILURE,
    NETWORK_ERROR
}
