/*
 * Holds a media configuration as two linked maps: per-unit network settings, and per-network
 * metadata keyed by network name. getValidNetworkMetas joins them by keeping only the networks
 * that some unit references. removeInvalidNetwork deletes a network name from both maps, so later
 * lookups skip it. The getters hand out the live maps, so changes made through them or through
 * removeInvalidNetwork are seen by every holder. Apart from the maps, only the initialize flag has
 * a setter.
 */
package com.fendabex.drariria.core.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaInfo {
    public static final String NETWORK_KEY_NAME = "network";

    /**
     * The outer key is a unit and the middle key is a network name matching the keys of networks;
     * the inner map holds string settings. getValidNetworkMetas and removeInvalidNetwork both read
     * the middle keys as network names.
     */
    private Map<String, Map<String, Map<String, String>>> unitInfo = new HashMap<String, Map<String, Map<String, String>>>();
    private Map<String, NetworkMeta> networks = new HashMap<String, NetworkMeta>();
    private int rvLoadTimeoutSecond;
    private boolean live;
    private boolean initialize;

    public Map<String, NetworkMeta> getNetworks() {
        return networks;
    }

    public int getRvLoadTimeoutSecond() {
        return rvLoadTimeoutSecond;
    }

    public Map<String, Map<String, Map<String, String>>> getUnitInfo() {
        return unitInfo;
    }

    /**
     * Collects every network name used by any unit, then copies the matching entries from networks
     * into a new map. For example, units {u1:{A}, u2:{B}} with networks {A, B, C} give {A, B}. A
     * name that units use but networks lacks is left out, and the returned NetworkMeta objects are
     * the same ones held in networks.
     */
    public Map<String, NetworkMeta> getValidNetworkMetas() {
        Set<String> validNetworks = new HashSet<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> entries : getUnitInfo().entrySet()) {
            Map<String, Map<String, String>> networkMap = entries.getValue();
            validNetworks.addAll(networkMap.keySet());
        }
        Map<String, NetworkMeta> networks = new HashMap<>();
        for (String reference : getNetworks().keySet()) {
            if (validNetworks.contains(reference)) {
                networks.put(reference, getNetworks().get(reference));
            }
        }

        return networks;
    }

    public boolean isInitialize() {
        return this.initialize;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * Null or empty names return at once. Otherwise the name is removed from networks and from
     * each unit's network map, so getValidNetworkMetas no longer returns it.
     */
    public void removeInvalidNetwork(String networkNm) {
        if (TextUtils.isEmpty(networkNm)) {
            return;
        }

        if (this.networks != null && this.networks.size() > 0) {
            this.networks.remove(networkNm);
        }

        if (unitInfo != null) {
            for (Map.Entry<String, Map<String, Map<String, String>>> e : unitInfo.entrySet()) {
                Map<String, Map<String, String>> network = e.getValue();
                if (network != null) {
                    network.remove(networkNm);
                }
            }
        }
    }

    public void setInitialize(boolean initialize) {
        this.initialize = initialize;
    }

    public static class NetworkMeta {
        private Map<String, String> serverParameters = new HashMap<String, String>();
        private List<Instance> instanceList = new ArrayList<Instance>();
        /**
         * Defaults to 10 * 1000 = 10000 and has no setter in this class.
         */
        private int networkTimeout = 10 * 1000;

        public List<Instance> getInstanceList() {
            return instanceList;
        }

        public int getNetworkTimeout() {
            return networkTimeout;
        }

        public Map<String, String> getServerParameters() {
            return serverParameters;
        }

        @Override
        public String toString() {
            return "NetworkMeta{" +
                    "instanceList='" + instanceList.toString() + '\'' +
                    ", serverParameters=" + serverParameters +
                    '}';
        }

        public static class Instance {
            public static final String INSTANCE_NAME_KEY = "instanceName";
            public static final String PLACEMENT_KEY = "placement";
            private String instanceName;
            private String placement;
            private boolean activated;

            public String getInstanceName() {
                return instanceName;
            }

            public String getPlacement() {
                return placement;
            }

            public boolean isActivated() {
                return activated;
            }

            @Override
            public String toString() {
                return "NetworkMeta.Instance {" +
                        "activated='" + activated + '\'' +
                        "instanceName='" + instanceName + '\'' +
                        ", placement=" + placement +
                        '}';
            }
        }
    }
}
