package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * Part of the Google Mobile Ads stand-in (no class of the SDK): tells an ad's listener, on the main
 * looper as the SDK does, that no ad came. The listener is read when the failure is told, so one set
 * just after loadAd, as the app does, still hears it.
 */
final class NoFill {

    /** AdRequest.ERROR_CODE_NO_FILL in Google Mobile Ads. */
    static final int ERROR_CODE_NO_FILL = 3;

    private NoFill() {
    }

    static void report(Supplier<AdListener> listenerOfAd) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = listenerOfAd.get();
            if (listener != null) {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No ad config."));
            }
        });
    }
}
