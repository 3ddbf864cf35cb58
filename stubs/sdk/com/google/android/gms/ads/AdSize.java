/*
 * Stand-in for the ad SDK's AdSize: only the size the app asks for, a full-width banner 50dp high.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
