/*
 * Stand-in for the Google Mobile Ads listener; ad services are not rebuilt here (see AdView).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
