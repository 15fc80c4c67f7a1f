/*
 * Holds an interstitial unit's settings and, in InstanceMeta, each network instance's name, server
 * parameters and trace id. getWaterfallInstances returns the held list itself, so a change made by
 * one caller is seen by every later reader. An instance's placement id can be found only after
 * setPlacementIdKey has named the server parameter that holds it.
 */
package com.fendabex.drariria.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interstitial unit configuration: the instances to try in order. The list starts empty rather
 * than null.
 */
public class InterstitialInfo {

    private boolean active;
    private boolean live;
    /**
     * Starts as an empty list, so a caller can iterate without a null check unless something
     * replaces the field.
     */
    private List<InstanceMeta> waterfallInstance = new ArrayList<InstanceMeta>();
    private String xb3TraceId;

    public List<InstanceMeta> getWaterfallInstances() {
        return waterfallInstance;
    }

    /**
     * Never returns null: a missing trace id becomes "".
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

    /**
     * One network instance of the unit.
     */
    public static class InstanceMeta {
        private String networkName;// 네트워크명
        private String name;       // 인스턴스명
        /**
         * Starts as an empty map, so getPlacementId never looks up a null map unless the field is
         * replaced.
         */
        private Map<String, String> serverParameters = new HashMap<String, String>();
        private String draririaTraceId;
        /**
         * Server-parameter key that holds the placement id, set from the adapter's
         * getInterstitialPlacementId() before the instance loads.
         */
        private transient String placementIdKey;

        public String getNetworkName() {
            return networkName;
        }

        public String getInstanceName() {
            return name;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        public String getDraririaTraceId() {
            return draririaTraceId;
        }

        /**
         * The server parameter under the adapter's placement key; null before the key is set.
         */
        public String getPlacementId() {
            if (placementIdKey == null) {
                return null;
            }
            // For example, with the key "ad_unit_id" and parameters {"ad_unit_id"="abc"} this
            // returns "abc"; a key that is absent from the map gives null.
            return serverParameters.get(placementIdKey);
        }

        public void setPlacementIdKey(String placementIdKey) {
            this.placementIdKey = placementIdKey;
        }

        @Override
        public String toString() {
            // Leaves out placementIdKey, so two instances that differ only in that key print the
            // same.
            return "InstanceMeta{" +
                    "networkName='" + networkName + '\'' +
                    ", name='" + name + '\'' +
                    ", serverParameters=" + serverParameters +
                    ", draririaTraceId='" + draririaTraceId + '\'' +
                    '}';
        }
    }
}
