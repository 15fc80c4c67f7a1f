package com.fendabex.drariria.offerwall;

/**
 * The offerwall. Get it with Drariria.getOfferwallAdInstance(activity).
 */
public interface OfferwallAd {

    /**
     * Opens the offerwall of the unit.
     *
     * @param unitId offerwall unit id
     */
    void show(String unitId);
}
