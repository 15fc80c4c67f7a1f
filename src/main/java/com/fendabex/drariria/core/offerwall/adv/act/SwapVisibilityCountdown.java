package com.fendabex.drariria.core.offerwall.adv.act;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Does nothing per tick, then clears timerActive and defaultTitleMode and swaps the rewarded-video
 * buttons. The shrunk button becomes visible, while the extended one turns invisible but still
 * takes its layout space.
 */
class SwapVisibilityCountdown extends CountDownTimer {
    final AdvancedOfferwallActivity activity;

    SwapVisibilityCountdown(AdvancedOfferwallActivity context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.timerActive = false;
        activity.defaultTitleMode = false;
        activity.shrunkRvButton.setVisibility(View.VISIBLE);
        activity.extendedRvButton.setVisibility(View.INVISIBLE);
    }
}
