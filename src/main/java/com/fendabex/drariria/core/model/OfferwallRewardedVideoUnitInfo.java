/*
 * Unit settings for an offerwall rewarded-video unit, adding time-limit, frequency-cap, view-count
 * and refresh fields to UnitInfo. It redeclares UnitInfo's fields under the same names and
 * overrides every UnitInfo getter to read its own copies. As a result, the private fields of
 * UnitInfo are not read through an instance of this class.
 */
package com.fendabex.drariria.core.model;

import java.io.Serializable;
import java.util.List;

public class OfferwallRewardedVideoUnitInfo extends UnitInfo implements Serializable {
    /**
     * The fields are package-private, so classes in this package can assign them directly; the
     * class itself offers only getters.
     */
    long limitedTime;
    int unitFrequencyCap;
    int userViewCount;
    long refreshSec;
    boolean active;
    boolean timeLimited;
    boolean live;

    String rewardUnit;
    long rewardAmount;
    String token;
    String xb3TraceId;

    /**
     * Unlike in UnitInfo, these lists start as null, so getWaterfallInstances and
     * getBiddingInstances may return null until a value is assigned.
     */
    List<NetworkMeta> waterfallInstance;
    List<NetworkMeta> biddingInstance;

    String guid;

    @Override
    public List<NetworkMeta> getBiddingInstances() {
        return biddingInstance;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public long getRewardAmount() {
        return rewardAmount;
    }

    @Override
    public String getRewardUnit() {
        return rewardUnit;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public List<NetworkMeta> getWaterfallInstances() {
        return waterfallInstance;
    }

    @Override
    public String getXb3TraceId() {
        // Maps a missing trace id to an empty string, as UnitInfo does, so callers need no null
        // check.
        return this.xb3TraceId != null ? this.xb3TraceId : "";
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isLive() {
        return live;
    }

    @Override
    public boolean isTimeLimited() {
        return timeLimited;
    }

    public long getLimitedTime() {
        return limitedTime;
    }

    public int getUnitFrequencyCap() {
        return unitFrequencyCap;
    }

    public int getUserViewCount() {
        return userViewCount;
    }

    public long getRefreshSec() {
        return refreshSec;
    }

    @Override
    public String toString() {
        return "OfferwallRewardedVideoUnitInfo{" +
                "limitedTime=" + limitedTime +
                ", unitFrequencyCap=" + unitFrequencyCap +
                ", userViewCount=" + userViewCount +
                ", refreshSec=" + refreshSec +
                ", active=" + active +
                ", timeLimited=" + timeLimited +
                ", live=" + live +
                ", rewardUnit='" + rewardUnit + '\'' +
                ", rewardAmount=" + rewardAmount +
                ", token='" + token + '\'' +
                ", xb3TraceId='" + xb3TraceId + '\'' +
                ", waterfallInstance=" + waterfallInstance +
                ", biddingInstance=" + biddingInstance +
                ", guid='" + guid + '\'' +
                '}';
    }
}
