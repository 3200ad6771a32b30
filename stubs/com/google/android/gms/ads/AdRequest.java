package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads 19.x, not served here in a version that
 * has both the old ad classes and LoadAdError): an ad request, which the ad stand-ins never fill.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** The extras (the "npa" flag) would go to the named network adapter; nothing reads them here. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
