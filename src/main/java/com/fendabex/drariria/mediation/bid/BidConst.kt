/*
 * Holds the string keys that adapters and the bidding layer share for request info, bid response
 * maps and result extras. The MAX forwarder fills its load-success map with the response keys
 * here.
 */
package com.fendabex.drariria.mediation.bid

/**
 * The constants live in a companion object, so callers read them as BidConst.NAME without an
 * instance.
 */
class BidConst {
    companion object {
        // Bidding Ad request info.
        const val BID_PLACEMENT_ID = "bid_placement_id"
        const val BID_NETWORK_ID = "bid_network_id"

        // Bidding Ad response info.
        const val BID_NETWORK_NAME = "bid_network_name"
        const val BID_NETWORK_REVENUE = "bid_network_revenue"

        /**
         * With BID_NETWORK_NAME, BID_NETWORK_REVENUE and BID_NETWORK_PLACEMENT_ID, these name the
         * entries of the MAX load-success map.
         */
        const val BID_NETWORK_AD_UNIT_ID = "bid_network_ad_unit_id"
        const val BID_NETWORK_CREATIVE_ID = "bid_network_creative_id"
        const val BID_NETWORK_REVENUE_PRECISION = "bid_network_revenue_precision"
        const val BID_SET_APS = "bid_set_aps" //Amazon set aps

        // Bidding Adview.
        const val BID_NETWORK_PLACEMENT_ID = "bid_network_placement_id"

        // Bidding s2s response info
        const val BID_NETWORK_RESPONSE_ID = "bid_network_response_id"

        // Result
        const val RESULT = "result"
        const val BID_NETWORK_ERROR_CODE = "bid_network_error_code"
        const val BID_NETWORK_ERROR_MESSAGE = "bid_network_error_message"
        const val BID_NETWORK_INSTANCE_NAME = "bid_network_instance_name"
        const val BID_NETWORK_INSTANCE_ID = "bid_network_instance_id"
        const val BID_NETWORK_LATENCY = "bid_network_latency"
        const val BID_NETWORK_FORMAT = "bid_network_format"
        const val BID_NETWORK_STATUS = "bid_network_status"

        //S2S
        const val PLACEMENT = "placement"
        const val FORMAT = "format"
        const val SIZE = "size"
        /**
         * The S2S keys are camelCase, unlike the snake_case bid keys, so REVENUE and
         * BID_NETWORK_REVENUE are different keys.
         */
        const val INITIALIZED_TIME = "initializedTime"
        const val NETWORK_NAME = "networkName"
        const val NETWORK_PLACEMENT = "networkPlacement"
        const val NETWORK_TIME = "networkTime"
        const val REVENUE = "revenue"
        const val REVENUE_PRECISION = "revenuePrecision"
        const val CREATIVE_ID = "creativeId"
        const val AD_REVIEW_CREATIVE_ID = "adReviewCreativeId"
        const val AD_UNIT_ID = "adUnitId"
    }
}
