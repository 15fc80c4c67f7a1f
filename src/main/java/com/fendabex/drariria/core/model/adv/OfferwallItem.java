/*
 * Describes one offerwall entry, either read from the server or built from a SponsorshipItem so
 * that sponsorships can sit in the same list. Because it is Serializable and the nested
 * SponsorshipItem is too, a whole item, wrapped sponsorship included, can go through Java
 * serialization.
 */
package com.fendabex.drariria.core.model.adv;

import java.io.Serializable;

/**
 * One campaign of the offerwall list. A sponsorship item can be wrapped in one so that it is
 * listed beside the campaigns; it then keeps the sponsorship's ad type and no group id.
 */
public class OfferwallItem implements Serializable {
    /**
     * Left at 0 for items built from a sponsorship, since that constructor does not set it.
     */
    int groupId;
    String campaignKey;
    String network;
    String adType;
    String title;
    String packageName;
    long rewardAmount;
    String rewardUnit;
    boolean rejoinable;
    boolean topPlace;
    /**
     * Null for a plain campaign; set only by the sponsorship constructor.
     */
    SponsorshipItem sponsorshipItem;

    public OfferwallItem() {
    }

    public OfferwallItem(SponsorshipItem item) {
        // Only these fields are copied: title comes from the advertiser name and rejoinable from
        // reAttendAvailable. campaignKey, network and packageName stay null, and topPlace stays
        // false.
        this.sponsorshipItem = item;
        this.adType = item.getAdType();
        this.title = item.getAdvertiserName();
        this.rewardAmount = item.getRewardAmount();
        this.rewardUnit = item.getRewardUnit();
        this.rejoinable = item.isReAttendAvailable();
    }

    public int getGroupId() {
        return groupId;
    }

    public String getCampaignKey() {
        return campaignKey;
    }

    public String getNetwork() {
        return network;
    }

    public String getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The only setter besides setting the list, so the title is the one display field that can be
     * renamed after the item is built.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public boolean isRejoinable() {
        return rejoinable;
    }

    public boolean isTopPlace() {
        return topPlace;
    }

    public SponsorshipItem getSponsorshipItem() {
        return sponsorshipItem;
    }

    @Override
    public String toString() {
        // Leaves out packageName, rewardUnit and topPlace.
        return "OfferwallItem{" +
                "groupId=" + groupId +
                ", campaignKey='" + campaignKey + '\'' +
                ", network='" + network + '\'' +
                ", adType='" + adType + '\'' +
                ", title='" + title + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", rejoinable=" + rejoinable +
                ", sponsorshipItem=" + sponsorshipItem +
                '}';
    }
}
