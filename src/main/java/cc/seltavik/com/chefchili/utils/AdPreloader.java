package cc.seltavik.com.chefchili.utils;

import android.content.Context;

import cc.seltavik.com.chefchili.callbacks.BooleanCallback;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ads SDK and reports onResult(true) once it is ready. RewardedAdsManager builds one
 * beside its first load, so that a load which failed because the SDK was not up yet is retried.
 */
class AdPreloader {

    AdPreloader(Context context, BooleanCallback callback) {
        MobileAds.initialize(context, status -> callback.onResult(true));
    }
}
