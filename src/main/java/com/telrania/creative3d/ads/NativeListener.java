package com.telrania.creative3d.ads;

/** Told when a native ad has loaded into its container. */
public interface NativeListener {
    void onNativeAdLoaded();
}
