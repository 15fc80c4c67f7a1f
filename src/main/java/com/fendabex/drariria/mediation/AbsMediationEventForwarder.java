/*
 * Holds what one network forwarder shares: the activity, the unit id, the listeners a subclass
 * builds for the network SDK, and the adapter listeners they relay to. An adapter sets its
 * listeners and unit id here before the network listeners are used. Only the init listener must be
 * supplied by a subclass; the other getters return null until a subclass assigns the field.
 */
package com.fendabex.drariria.mediation;

import android.app.Activity;

/**
 * Base of the network event forwarders. INIT, LOAD, SHOW and REWARD are the network SDK's own
 * listener types. A forwarder builds those listeners and relays what they hear to the adapter
 * listeners set here.
 * <p>
 * The fields are protected: inside a forwarder the bare names are the fields, while an adapter
 * reads the listeners through the getters.
 */
public abstract class AbsMediationEventForwarder<INIT, LOAD, SHOW, REWARD> {

    protected Activity mActivity;

    protected INIT networkInitListener;
    protected LOAD networkLoadListener;
    /**
     * Same LOAD type as networkLoadListener but its own slot, handed out by
     * getNetworkLoadBidListener.
     */
    protected LOAD networkLoadBidListener;
    protected SHOW networkShowListener;
    protected REWARD networkRewardListener;

    protected MediationEventForwardInterface.onInitListener initAdapterListener;
    protected MediationEventForwardInterface.onLoadListener<Object> loadAdapterListener;
    protected MediationEventForwardInterface.onShowListener showAdapterListener;

    protected String mUnitId;

    public AbsMediationEventForwarder(Activity activity) {
        this.mActivity = activity;
    }

    public abstract INIT getNetworkInitListener();

    public LOAD getNetworkLoadListener() {
        return networkLoadListener;
    }

    public LOAD getNetworkLoadBidListener() {
        return networkLoadBidListener;
    }

    public SHOW getNetworkShowListener() {
        return networkShowListener;
    }

    public REWARD getNetworkRewardListener() {
        return networkRewardListener;
    }

    public void setInitAdapterListener(MediationEventForwardInterface.onInitListener listener) {
        this.initAdapterListener = listener;
    }

    /**
     * A raw listener is accepted and stored as onLoadListener<Object>, so any ad object can be
     * passed back; the annotation hides the unchecked conversion.
     */
    @SuppressWarnings("unchecked")
    public void setLoadAdapterListener(MediationEventForwardInterface.onLoadListener listener) {
        this.loadAdapterListener = listener;
    }

    public void setShowAdapterListener(MediationEventForwardInterface.onShowListener listener) {
        this.showAdapterListener = listener;
    }

    public void setUnitId(String unitId) {
        this.mUnitId = unitId;
    }
}
