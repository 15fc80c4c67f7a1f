/*
 * Describes one ad unit: its active, live and time-limit flags, reward unit and amount, token,
 * guid, trace id, and two lists of per-network entries split into waterfall and bidding. The
 * unit-level fields have only getters. The nested NetworkMeta entries can be changed through
 * setters for bidding data, ecpm, timing, order and trace ids. getEcpm and getElapsedTime compute
 * their results from the stored values rather than returning them directly.
 */
package com.fendabex.drariria.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitInfo {

    private boolean active;
    /**
     * Both lists start empty, and the getters return the live lists, so edits made through them
     * change this unit.
     */
    private List<NetworkMeta> waterfallInstance = new ArrayList<NetworkMeta>();
    private List<NetworkMeta> biddingInstance = new ArrayList<NetworkMeta>();
    private boolean timeLimited;
    private boolean live;

    private String rewardUnit;
    private long rewardAmount;
    private String token;
    private String guid;
    private String xb3TraceId;

    public List<NetworkMeta> getBiddingInstances() {
        return biddingInstance;
    }

    public String getGuid() {
        return guid;
    }

    public long getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public String getToken() {
        return token;
    }

    public List<NetworkMeta> getWaterfallInstances() {
        return waterfallInstance;
    }

    /**
     * A null trace id is returned as an empty string.
     */
    public String getXb3TraceId() {
        return this.xb3TraceId != null ? this.xb3TraceId : "";
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isTimeLimited() {
        return timeLimited;
    }

    /**
     * One network instance within a unit's waterfall or bidding list. networkName, name,
     * clientReward and serverParameters have only getters; the other fields also have setters.
     */
    public static class NetworkMeta {
        private String networkName;// 네트워크명
        private String name;       // 인스턴스명
        /**
         * Kept as text and parsed by getEcpm; the default "0" reads back as 0.0.
         */
        private String ecpm = "0";
        private boolean clientReward;
        private Map<String, String> serverParameters = new HashMap<String, String>();
        private String draririaTraceId;
        private boolean isVolumeOff;
        /**
         * Holds a start time set by setElapsedTime, not a duration; getElapsedTime turns it into
         * one.
         */
        private long elapsedTime;
        private int loadOrder;
        private boolean isOfferwallRVUnit;
        private String unitName;
        /**
         * Both flags start false and change only through setIsBidding and setTimeout.
         */
        private boolean isBidding = false;
        private boolean isTimeout = false;
        /**
         * This and biddingInitStatus stay null until their setters are called, unlike
         * serverParameters, which starts as an empty map.
         */
        private Map<String, Object> biddingInfo;
        private String xb3TraceId;
        private Map<String, String> biddingInitStatus;

        public String getDraririaTraceId() {
            return draririaTraceId;
        }

        public Map<String, Object> getBiddingInfo() {
            return biddingInfo;
        }

        public Map<String, String> getBiddingInitStatus() {
            return biddingInitStatus;
        }

        /**
         * Parses ecpm and rounds it to two decimals by scaling by 100, rounding, then dividing
         * back. For example, "1.236" gives 123.6, which rounds to 124 and returns 1.24. Any parse
         * failure, including a null or non-numeric string, is caught and yields 0.0.
         */
        public double getEcpm() {
            double result = 0.0d;

            try {
                result = Math.round(Double.parseDouble(this.ecpm) * 100) / 100.0;
            } catch (Exception ignore) {
            }
            return result;
        }

        /**
         * Returns the milliseconds since the stored start: a start of 1000 read at 1500 gives 500.
         * If setElapsedTime was never called, the start is 0 and the result is the whole current
         * epoch time.
         */
        public long getElapsedTime() {
            return System.currentTimeMillis() - this.elapsedTime;
        }

        public String getInstanceName() {
            return name;
        }

        public boolean getIsVolumeOff() {
            return isVolumeOff;
        }

        public int getLoadOrder() {
            return loadOrder;
        }

        public String getNetworkName() {
            return networkName;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        public String getUnitName() {
            return unitName;
        }

        public String getXb3TraceId() {
            return this.xb3TraceId != null ? this.xb3TraceId : "";
        }

        public boolean isBidding() {
            return isBidding;
        }

        public boolean isClientReward() {
            return clientReward;
        }

        public boolean isOfferwallRVUnit() {
            return isOfferwallRVUnit;
        }

        public boolean isTimeout() {
            return isTimeout;
        }

        public void setDraririaTraceId(String traceId) {
            this.draririaTraceId = traceId;
        }

        public void setBiddingInfo(Map<String, Object> bidding) {
            this.biddingInfo = bidding;
        }

        public void setBiddingInitStatus(Map<String, String> biddingInitStatus) {
            this.biddingInitStatus = biddingInitStatus;
        }

        public void setEcpm(String ecpm) {
            this.ecpm = ecpm;
        }

        public void setElapsedTime(long startTime) {
            this.elapsedTime = startTime;
        }

        public void setIsBidding(boolean isBidding) {
            this.isBidding = isBidding;
        }

        public void setIsVolumeOff(boolean off) {
            this.isVolumeOff = off;
        }

        public void setLoadOrder(int loadOrder) {
            this.loadOrder = loadOrder;
        }

        public void setOfferwallRVUnit(boolean isOfferwallRVUnit) {
            this.isOfferwallRVUnit = isOfferwallRVUnit;
        }

        public void setTimeout(boolean isTimeout) {
            this.isTimeout = isTimeout;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public void setXb3TraceId(String xb3TraceId) {
            this.xb3TraceId = xb3TraceId;
        }

        /**
         * Omits isOfferwallRVUnit and biddingInitStatus, and prints ecpm and elapsedTime as
         * stored, not as their getters compute them.
         */
        @Override
        public String toString() {
            return "NetworkMeta{" +
                    "networkName='" + networkName + '\'' +
                    ", name='" + name + '\'' +
                    ", ecpm='" + ecpm + '\'' +
                    ", clientReward=" + clientReward +
                    ", serverParameters=" + serverParameters +
                    ", draririaTraceId='" + draririaTraceId + '\'' +
                    ", isVolumeOff=" + isVolumeOff +
                    ", elapsedTime=" + elapsedTime +
                    ", loadOrder=" + loadOrder +
                    ", unitName='" + unitName + '\'' +
                    ", isBidding=" + isBidding +
                    ", isTimeout=" + isTimeout +
                    ", biddingInfo=" + biddingInfo +
                    ", xb3TraceId='" + xb3TraceId + '\'' +
                    '}';
        }
    }
}
