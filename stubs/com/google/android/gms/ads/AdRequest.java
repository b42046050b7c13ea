// Stand-in for Google Mobile Ads' AdRequest (the ad service is not served here).
package com.google.android.gms.ads;

/** An ad request; carries nothing. */
public final class AdRequest {
    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
