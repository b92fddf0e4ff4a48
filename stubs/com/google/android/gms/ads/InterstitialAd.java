// Stand-in for Google Mobile Ads (an ad service that is not served): lets the app run, shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Shows nothing; the real one displays a loaded ad full screen.
     */
    public void show() {
    }
}
