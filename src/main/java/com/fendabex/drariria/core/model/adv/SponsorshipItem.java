/*
 * Carries one sponsorship's display texts, images and rewards as read from the server. Only adType
 * and advertiserName have setters, so the offerwall can retag or rename an item while everything
 * else stays as read.
 */
package com.fendabex.drariria.core.model.adv;

import java.io.Serializable;

/**
 * One sponsorship item of the sponsorship list. adType is one of the SP_* types; the offerwall
 * copies a history entry's ad type onto its nested item.
 */
public class SponsorshipItem implements Serializable {
    int itemId;
    int creativesId;
    String adType;
    String advertiserName;
    long rewardAmount;
    /**
     * Kept apart from rewardAmount: one reward is for a click and the other for taking part.
     */
    long clickRewardAmount;
    String rewardUnit;
    boolean hideBigBanner;
    /**
     * Copied into OfferwallItem.rejoinable when the item is wrapped for the offerwall list.
     */
    boolean reAttendAvailable;
    String mainImgUrl;
    String eventDetail;
    String paymentCondition;
    String attendInstruction;
    String attention;
    /**
     * Paired with clickRewardAmount as the record of when the click reward was earned.
     */
    long clickDoneTime;
    String landingUrl;

    public SponsorshipItem() {
    }

    public int getItemId() {
        return itemId;
    }

    public int getCreativesId() {
        return creativesId;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public long getClickRewardAmount() {
        return clickRewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public boolean isHideBigBanner() {
        return hideBigBanner;
    }

    public boolean isReAttendAvailable() {
        return reAttendAvailable;
    }

    public String getMainImgUrl() {
        return mainImgUrl;
    }

    public String getEventDetail() {
        return eventDetail;
    }

    public String getPaymentCondition() {
        return paymentCondition;
    }

    public String getAttendInstruction() {
        return attendInstruction;
    }

    public String getAttention() {
        return attention;
    }

    public long getClickDoneTime() {
        return clickDoneTime;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    @Override
    public String toString() {
        // Prints only the ids, type, advertiser, reward amount and re-attend flag; URLs and long
        // texts are left out of logs.
        return "SponsorshipItem{" +
                "itemId=" + itemId +
                ", creativesId=" + creativesId +
                ", adType='" + adType + '\'' +
                ", advertiserName='" + advertiserName + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", reAttendAvailable=" + reAttendAvailable +
                '}';
    }
}
