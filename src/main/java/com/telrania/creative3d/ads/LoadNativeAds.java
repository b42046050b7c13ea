package com.telrania.creative3d.ads;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Requests one native ad for the given unit; when one loads it shows the ad's headline in the
 * container and tells the listener. Nothing happens while no ad fills.
 */
public class LoadNativeAds {
    private NativeAd nativeAd;

    public LoadNativeAds(final Activity activity, final RelativeLayout container, String adUnitId,
                         final NativeListener listener) {
        new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        if (activity.isFinishing()) {
                            ad.destroy();
                            return;
                        }
                        destroyAds();
                        nativeAd = ad;
                        TextView view = new TextView(activity);
                        view.setText(ad.getHeadline());
                        container.removeAllViews();
                        container.addView(view);
                        listener.onNativeAdLoaded();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /** Releases the loaded ad, if any. */
    public void destroyAds() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
