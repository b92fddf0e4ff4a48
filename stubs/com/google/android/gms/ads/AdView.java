// Stand-in for Google Mobile Ads (an ad service that is not served): a plain view that shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Loads nothing; the real AdView requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
