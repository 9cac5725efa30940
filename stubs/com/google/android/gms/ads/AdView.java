// Stand-in for the AdMob SDK's banner view, which no registry here serves: an empty view that
// takes the ad size, unit and request the app hands it and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Setting twice is ignored here; AdMob throws instead.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
