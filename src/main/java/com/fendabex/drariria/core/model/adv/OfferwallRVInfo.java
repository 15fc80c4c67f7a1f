/*
 * Turns an OfferwallRewardedVideoUnitInfo into the values the floating video button needs, through
 * the static factory only. With no setters, a new unit info means building a new OfferwallRVInfo.
 */
package com.fendabex.drariria.core.model.adv;

import com.fendabex.drariria.core.model.OfferwallRewardedVideoUnitInfo;

/**
 * What the offerwall's floating rewarded video button shows, taken from the offerwall RV unit
 * info. limitedTime and refreshSec are in seconds.
 */
public class OfferwallRVInfo {
    boolean timeLimited;
    boolean noFill;
    long limitedTime;
    long refreshSec;
    int unitFrequencyCap;
    int userViewCount;
    long rewardAmount;
    String rewardUnit;

    /**
     * Null in, null out. No fill means the unit has no waterfall and no bidding instance.
     */
    public static OfferwallRVInfo fromOfferwallRewardedVideoUnitInfo(OfferwallRewardedVideoUnitInfo unitInfo) {
        if (unitInfo == null) {
            return null;
        }

        OfferwallRVInfo info = new OfferwallRVInfo();
        info.timeLimited = unitInfo.isTimeLimited();
        // Each list counts as empty when it is null as well as when it has no items. For example,
        // an empty waterfall and a null bidding list give true. A waterfall with one instance
        // gives false whatever the bidding list holds.
        info.noFill = (unitInfo.getWaterfallInstances() == null || unitInfo.getWaterfallInstances().isEmpty())
                && (unitInfo.getBiddingInstances() == null || unitInfo.getBiddingInstances().isEmpty());
        // Copied as given with no unit conversion, so these stay in the seconds the unit info
        // uses.
        info.limitedTime = unitInfo.getLimitedTime();
        info.refreshSec = unitInfo.getRefreshSec();
        info.unitFrequencyCap = unitInfo.getUnitFrequencyCap();
        // Copied alongside the cap; the caller compares the two to see how many views are left.
        info.userViewCount = unitInfo.getUserViewCount();
        info.rewardAmount = unitInfo.getRewardAmount();
        info.rewardUnit = unitInfo.getRewardUnit();
        return info;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    public boolean isNoFill() {
        return noFill;
    }

    public long getLimitedTime() {
        return limitedTime;
    }

    public long getRefreshSec() {
        return refreshSec;
    }

    public int getUnitFrequencyCap() {
        return unitFrequencyCap;
    }

    public int getUserViewCount() {
        return userViewCount;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    @Override
    public String toString() {
        // Prints every field, so a logged snapshot shows the complete state.
        return "OfferwallRVInfo{" +
                "timeLimited=" + timeLimited +
                ", noFill=" + noFill +
                ", limitedTime=" + limitedTime +
                ", refreshSec=" + refreshSec +
                ", unitFrequencyCap=" + unitFrequencyCap +
                ", userViewCount=" + userViewCount +
                ", rewardAmount=" + rewardAmount +
                ", rewardUnit='" + rewardUnit + '\'' +
                '}';
    }
}
