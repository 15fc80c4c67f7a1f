/*
 * Turns Google Mobile Ads rewarded-ad callbacks into calls on the Drariria adapter listeners. Each
 * getter returns an SDK callback that forwards to initAdapterListener, loadAdapterListener or
 * showAdapterListener. Each of those listeners is read and null-checked when the event fires, not
 * when the callback is built. The init, bid-load and plain-load callbacks are built once and kept
 * in fields of the base class, so repeated calls return the same object. The show and reward
 * getters build a new callback on every call. Load failures become a Bundle holding the network
 * message, the error code and a no-fill or common-fail result, while a successful bid load also
 * gathers details of the ad source.
 */
package com.fendabex.drariria.adapter.admob;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.DraririaNetworkResult;
import com.fendabex.drariria.mediation.AbsMediationEventForwarder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdMobMediationEventForwarder
        extends AbsMediationEventForwarder<OnInitializationCompleteListener,
        RewardedAdLoadCallback,
        FullScreenContentCallback,
        OnUserEarnedRewardListener> {

    /**
     * Key of the Mobile Ads SDK's own entry in the adapter status map. Its state alone decides
     * whether initialization succeeded, and it is left out of the bidder lists.
     */
    static final String ADAPTER_STATUS_KEY = "com.google.android.gms.ads.MobileAds";


    public AdMobMediationEventForwarder(Activity activity) {
        super(activity);
    }

    /**
     * Builds three comma-joined strings in the map's key order. For example, adapters A (latency
     * 120) and B (latency 30) give names "A, B" and latency "120, 30", with their state ordinals
     * joined the same way.
     */
    private HashMap<String, String> getBidderInitStatus(Map<String, AdapterStatus> map) {
        StringBuilder bidNetworkName = new StringBuilder();
        StringBuilder bidNetworkStatus = new StringBuilder();
        StringBuilder bidNetworkLatency = new StringBuilder();
        for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (key.equals(ADAPTER_STATUS_KEY)) continue;

            // A separator goes before every entry but the first, so the skipped SDK key leaves
            // none behind wherever it comes.
            AdapterStatus adapterStatus = map.get(key);

            if (bidNetworkName.length() > 0) {
                bidNetworkName.append(", ");
            }
            bidNetworkName.append(key);
            // A key with a null status still adds its name but adds nothing to status or latency,
            // so the name list can be longer than the other two.
            if (adapterStatus != null) {
                if (bidNetworkStatus.length() > 0) {
                    bidNetworkStatus.append(", ");
                    bidNetworkLatency.append(", ");
                }
                // Stores the enum ordinal, not the state name, so each status entry is a small
                // integer.
                bidNetworkStatus.append(adapterStatus.getInitializationState().ordinal());
                bidNetworkLatency.append(adapterStatus.getLatency());
            }
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("bid_network_name", bidNetworkName.toString());
        hashMap.put("bid_network_status", bidNetworkStatus.toString());
        hashMap.put("bid_network_latency",
                bidNetworkLatency.toString());
        return hashMap;
    }

    @Override
    public OnInitializationCompleteListener getNetworkInitListener() {
        // Built on first request only; later calls reuse the cached listener.
        if (networkInitListener == null) {
            networkInitListener = initializationStatus -> {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                @SuppressWarnings("ConstantConditions")
                HashMap<String, String> bidderInitStatus = getBidderInitStatus(statusMap);
                // Success depends only on the SDK's own entry being READY, so bidder adapter
                // states are reported but never change the result.
                final boolean result = statusMap.get(ADAPTER_STATUS_KEY)
                        .getInitializationState()
                        .equals(AdapterStatus.State.READY);
                // Both values are computed before posting, so the UI-thread task only delivers
                // them; initAdapterListener is checked at delivery time.
                mActivity.runOnUiThread(() -> {
                    if (initAdapterListener != null)
                        initAdapterListener.onResultInit(result, bidderInitStatus);
                });
            };
        }
        return networkInitListener;
    }

    @Override
    public RewardedAdLoadCallback getNetworkLoadBidListener() {
        // Built on first request and cached, like the init listener.
        if (networkLoadBidListener == null) {
            networkLoadBidListener = new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    if (loadAdapterListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("network_desc", loadAdError.getMessage());
                        bundle.putInt("network_error_code", loadAdError.getCode());

                        // Only the no-fill code maps to RESULT_NO_FILL. Any other code, such as a
                        // network or internal error, maps to RESULT_COMMON_FAIL; the raw code is
                        // still kept under network_error_code.
                        if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                            bundle.putInt("result", DraririaNetworkResult.RESULT_NO_FILL);
                        } else {
                            bundle.putInt("result", DraririaNetworkResult.RESULT_COMMON_FAIL);
                        }
                        loadAdapterListener.onFailedLoad(DraririaError.MEDIATION_ERROR, bundle);
                    }
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    super.onAdLoaded(ad);
                    if (loadAdapterListener != null) {
                        // A HashMap of Objects is used here rather than a Bundle, and it is handed
                        // to onSuccessBidLoad together with the ad.
                        HashMap<String, Object> bundle = new HashMap<>();
                        // The loaded adapter's response info may be null, and then every ad source
                        // field below falls back to an empty string.
                        AdapterResponseInfo adapterResponseInfo =
                                ad.getResponseInfo().getLoadedAdapterResponseInfo();
                        bundle.put("bid_network_response_id",
                                ad.getResponseInfo().getResponseId());
                        bundle.put("bid_network_name",
                                adapterResponseInfo != null
                                        ? adapterResponseInfo.getAdSourceName()
                                        : "");
                        bundle.put("bid_network_id",
                                adapterResponseInfo != null
                                        ? adapterResponseInfo.getAdSourceId()
                                        : "");
                        bundle.put("bid_network_instance_name",
                                adapterResponseInfo != null
                                        ? adapterResponseInfo.getAdSourceInstanceName()
                                        : "");
                        bundle.put("bid_network_instance_id",
                                adapterResponseInfo != null
                                        ? adapterResponseInfo.getAdSourceInstanceId()
                                        : "");
                        // The ad unit comes from the "pubid" credential. If that key is absent,
                        // the entry is null even when the response info exists.
                        bundle.put("bid_network_ad_unit_id",
                                adapterResponseInfo != null
                                        ? adapterResponseInfo.getCredentials()
                                        .get("pubid")
                                        : "");
                        loadAdapterListener.onSuccessBidLoad(ad, bundle);
                    }
                }
            };
        }
        return networkLoadBidListener;
    }

    @Override
    public RewardedAdLoadCallback getNetworkLoadListener() {
        // Failures are mapped exactly as in the bid-load listener, but success passes only the ad
        // to onSuccessLoad, with no ad source details.
        if (networkLoadListener == null) {
            networkLoadListener = new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    if (loadAdapterListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("network_desc", loadAdError.getMessage());
                        bundle.putInt("network_error_code", loadAdError.getCode());

                        if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                            bundle.putInt("result", DraririaNetworkResult.RESULT_NO_FILL);
                        } else {
                            bundle.putInt("result", DraririaNetworkResult.RESULT_COMMON_FAIL);
                        }
                        loadAdapterListener.onFailedLoad(DraririaError.MEDIATION_ERROR, bundle);
                    }
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    super.onAdLoaded(ad);
                    if (loadAdapterListener != null) {
                        loadAdapterListener.onSuccessLoad(ad);
                    }
                }
            };
        }
        return networkLoadListener;
    }

    @Override
    public FullScreenContentCallback getNetworkShowListener() {
        // Not cached: each call returns a fresh callback that reads showAdapterListener when each
        // event arrives.
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (showAdapterListener != null) {
                    showAdapterListener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);

                // The bundle is built even when no listener is set, and unlike load failures it
                // carries no "result" entry.
                Bundle bundle = new Bundle();
                bundle.putString("network_desc", adError.getMessage());
                bundle.putInt("network_error_code", adError.getCode());

                if (showAdapterListener != null) {
                    showAdapterListener.onAdShowFailed(DraririaError.MEDIATION_ERROR, bundle);
                }
            }

            // Impressions reach no Drariria listener.
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                if (showAdapterListener != null) {
                    showAdapterListener.onAdOpened();
                }
            }
        };
    }

    @Override
    public OnUserEarnedRewardListener getNetworkRewardListener() {
        // Wraps the Google reward in the Drariria RewardItem type. Both getters read the captured
        // item each time they are called.
        return new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull final RewardItem rewardItem) {

                // If no show listener is set when the reward arrives, the reward is dropped.
                if (showAdapterListener != null) {
                    showAdapterListener.onRewarded(new com.fendabex.drariria.reward.RewardItem() {
                        @Override
                        public long getAmount() {
                            return rewardItem.getAmount();
                        }

                        @Override
                        public String getType() {
                            return rewardItem.getType();
                        }
                    });
                }
            }
        };
    }
}
