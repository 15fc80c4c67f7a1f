package com.fendabex.drariria.core.offerwall.adv.act;

import android.os.CountDownTimer;

import common.RvLoadState;

import com.fendabex.drariria.core.model.adv.OfferwallRVInfo;

/**
 * Drives the rewarded-video cool-down label. Each tick adds one second before integer division, so
 * 2500 ms shows 3 and 400 ms shows 1 instead of 0. On finish it resets rvState to INITIALIZED
 * unless a load already succeeded, leaves default title mode, clears timerActive and refreshes the
 * button with the stored info.
 */
class RewardCountdown extends CountDownTimer {
    final AdvancedOfferwallActivity activity;
    final OfferwallRVInfo info;

    RewardCountdown(AdvancedOfferwallActivity context, long millisInFuture, long countDownInterval, OfferwallRVInfo info) {
        super(millisInFuture, countDownInterval);
        activity = context;
        this.info = info;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Prevent showing 00:00 sec.
        long time = (millisUntilFinished + 1000) / 1000L;
        activity.updateCoolTimeText(time);
    }

    @Override
    public void onFinish() {
        if (activity.rvState != RvLoadState.LOAD_SUCCESS) {
            activity.rvState = RvLoadState.INITIALIZED;
        }

        if (activity.defaultTitleMode) {
            activity.defaultTitleMode = false;
        }

        activity.timerActive = false;

        activity.updateRvButton(info);
    }
}
