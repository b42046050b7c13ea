// Stand-in for Google Mobile Ads' NativeAd (the ad service is not served here).
package com.google.android.gms.ads.nativead;

/** A loaded native ad; the stand-in AdLoader never makes one. */
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract void destroy();

    /** Told when a native ad loads. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
