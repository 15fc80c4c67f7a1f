/*
 * Wraps the list of offerwall items returned by the server, and the setter lets the list be
 * replaced after reading.
 */
package com.fendabex.drariria.core.model.adv;

import java.util.List;

/**
 * Answer of the offerwall list request.
 */
public class OfferwallInfo {
    List<OfferwallItem> campaignList;

    public List<OfferwallItem> getCampaignList() {
        return campaignList;
    }

    public void setCampaignList(List<OfferwallItem> campaignList) {
        this.campaignList = campaignList;
    }
}
