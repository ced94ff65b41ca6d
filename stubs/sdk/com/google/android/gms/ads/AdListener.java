// Stand-in for the AdMob SDK (Google Mobile Ads): ad events, overridden by the app.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
