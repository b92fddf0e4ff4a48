// Stand-in for Google Mobile Ads (an ad service that is not served): lets the app run, shows no ads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
