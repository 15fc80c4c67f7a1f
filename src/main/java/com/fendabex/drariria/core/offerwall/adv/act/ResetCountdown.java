package com.fendabex.drariria.core.offerwall.adv.act;

import android.os.CountDownTimer;

import common.RvLoadState;

/**
 * Mirrors its remaining time into the activity's cooldownMillis on each tick. When it ends, and
 * unless stoppedWithNoFill is set, it zeroes the cooldown, resets rvState to INITIALIZED, clears
 * timerActive and asks the activity to request a rewarded video again.
 */
class ResetCountdown extends CountDownTimer {
    final AdvancedOfferwallActivity activity;

    ResetCountdown(AdvancedOfferwallActivity context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.cooldownMillis = millisUntilFinished;
    }

    @Override
    public void onFinish() {
        if (!activity.stoppedWithNoFill) {
            activity.cooldownMillis = 0;
            activity.rvState = RvLoadState.INITIALIZED;
            activity.timerActive = false;
            activity.requestRewardedVideo();
        }
    }
}
