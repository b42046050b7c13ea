// Stand-in for Google Mobile Ads' InterstitialAd (the ad service is not served here).
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never fills: loadAd does nothing, isLoaded stays false, show does nothing. */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No fill and no callback, so screens that reload on failure don't loop. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
