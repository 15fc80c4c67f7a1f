/*
 * Holds the two history lists returned by the server; the setters let either list be replaced, for
 * example after filtering.
 */
package com.fendabex.drariria.core.model.adv;

import java.util.List;

/**
 * The user's offerwall history: the campaigns joined and the campaigns completed.
 */
public class UserHistory {
    List<CampaignDone> attendOfferwallList;
    List<CampaignDone> doneOfferwallList;

    /**
     * Null when the answer holds no such list, so callers check before iterating.
     */
    public List<CampaignDone> getAttendOfferwallList() {
        return attendOfferwallList;
    }

    public void setAttendOfferwallList(List<CampaignDone> attendOfferwallList) {
        this.attendOfferwallList = attendOfferwallList;
    }

    public List<CampaignDone> getDoneOfferwallList() {
        return doneOfferwallList;
    }

    public void setDoneOfferwallList(List<CampaignDone> doneOfferwallList) {
        this.doneOfferwallList = doneOfferwallList;
    }
}
