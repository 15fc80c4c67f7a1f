/*
 * Adds the join time, completion time and status of a history entry to the offerwall item fields
 * it inherits. toString prints its own three fields first and then the inherited item's text.
 */
package com.fendabex.drariria.core.model.adv;

/**
 * A history entry: a campaign the user joined (attendTime) or completed (doneTime), both in
 * milliseconds. validStatus is set to 0 when the campaign is still offered.
 */
public class CampaignDone extends OfferwallItem {
    long attendTime;
    long doneTime;
    int validStatus;

    public CampaignDone() {
    }

    public long getAttendTime() {
        return attendTime;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public int getValidStatus() {
        return validStatus;
    }

    /**
     * The only setter, so validStatus is the one field that can change after the entry is read.
     */
    public void setValidStatus(int validStatus) {
        this.validStatus = validStatus;
    }

    @Override
    public String toString() {
        return "CampaignDone{" +
                "attendTime=" + attendTime +
                ", doneTime=" + doneTime +
                ", validStatus=" + validStatus +
                ", " + super.toString() +
                '}';
    }
}
