/*
 * Stand-in for the ad SDK's AdListener: InterstitialAd tells it when the ad closes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
