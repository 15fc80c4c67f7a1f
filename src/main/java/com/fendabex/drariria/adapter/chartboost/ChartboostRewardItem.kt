/*
 * Exposes a Chartboost RewardEvent as a drariria RewardItem, reading the amount from the event's
 * reward as a Long.
 */
package com.fendabex.drariria.adapter.chartboost

import com.chartboost.sdk.events.RewardEvent
import com.fendabex.drariria.reward.RewardItem

class ChartboostRewardItem(private val event: RewardEvent): RewardItem {
    override val amount: Long
        get() = event.reward.toLong()

    override val type: String
        get() = ""


}
