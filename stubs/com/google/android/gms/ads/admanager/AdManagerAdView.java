// Stand-in for Google Mobile Ads' AdManagerAdView: no ad server here, so every load fails (see
// BaseAdView); it takes the first of the ad sizes given.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        setSize(adSizes.length > 0 ? adSizes[0] : null);
    }
}
