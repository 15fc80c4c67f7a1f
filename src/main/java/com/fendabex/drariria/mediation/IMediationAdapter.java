/*
 * Base that every format adapter extends, MediationInterstitialAdAdapter among them; format
 * interfaces add init, load and show, while this one holds identity, lifecycle hooks and the
 * per-load trace id.
 */
package com.fendabex.drariria.mediation;

/**
 * What every mediation adapter has, whatever the ad format. getName() is the network key that
 * AdapterNames maps to the adapter class.
 */
public interface IMediationAdapter {

    /**
     * Network key of the adapter, e.g. "admob", "max" or "chartboost".
     */
    String getName();

    /**
     * Version of the adapter, as reported in the network events.
     */
    String getVersionName();

    void onPause();

    void onResume();

    void onDestroy();

    /**
     * Trace id of the instance about to be loaded.
     */
    void setDraririaTraceId(String draririaTraceId);
}
