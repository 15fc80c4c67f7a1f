/*
 * Kotlin vals, so Java callers read them as getAmount() and getType().
 */
package com.fendabex.drariria.reward

/**
 * The reward of a rewarded ad: how much, and of what.
 */
interface RewardItem {
    val amount: Long
    val type: String
}
