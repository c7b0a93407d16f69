// Stand-in for Google Mobile Ads' AdListener: the ad view stand-ins only ever report a failed load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
