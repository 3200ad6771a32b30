package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem (play-services-ads, not served here): the reward of a
 * rewarded ad; the ad stand-ins never grant one.
 */
public interface RewardItem {
}
