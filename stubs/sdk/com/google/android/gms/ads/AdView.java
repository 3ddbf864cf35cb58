/*
 * Stand-in for the ad SDK's banner view: an empty view as wide as its parent and as high as its
 * size, that keeps its unit id and accepts loadAd; no ad is fetched here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightDp = adSize == null ? 0 : adSize.heightDp;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (heightDp * getResources().getDisplayMetrics().density));
    }
}
