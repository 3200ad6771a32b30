package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads' AdMobAdapter (play-services-ads, not served here): only named, as
 * the network whose extras an ad request carries.
 */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
