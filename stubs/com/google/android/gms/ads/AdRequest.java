// Stand-in for Google Mobile Ads' AdRequest: carries nothing, as there is no ad server to ask.
package com.google.android.gms.ads;

public class AdRequest {

    protected AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
