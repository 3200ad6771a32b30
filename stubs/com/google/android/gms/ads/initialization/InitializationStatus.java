package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads, not served here): what
 * MobileAds.initialize reports; no adapter is ever started, so it holds nothing.
 */
public interface InitializationStatus {
}
