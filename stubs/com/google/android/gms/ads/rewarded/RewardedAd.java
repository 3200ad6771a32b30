package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' RewardedAd of 19.x (play-services-ads, not served here): never
 * loaded; every load reports "failed to load" and every show "not ready", on the main looper as the
 * SDK does, so no reward is ever granted.
 */
public class RewardedAd {

    /** AdRequest.ERROR_CODE_NO_FILL in Google Mobile Ads. */
    private static final int ERROR_CODE_NO_FILL = 3;

    public RewardedAd(Context context, String adUnitId) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onRewardedAdFailedToLoad(
                new LoadAdError(ERROR_CODE_NO_FILL, "No ad config.")));
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onRewardedAdFailedToShow(
                RewardedAdCallback.ERROR_CODE_NOT_READY));
    }
}
