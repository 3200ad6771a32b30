package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads 19.x, not served here): the events of
 * a banner or interstitial; with the ad stand-ins only the load failure ever comes, told both ways the
 * 19.x SDK tells it (the error code, then the LoadAdError).
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    /** The 19.x form, kept beside onAdFailedToLoad(LoadAdError). */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
