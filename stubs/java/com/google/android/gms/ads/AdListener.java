/*
 * Stand-in for the Google Mobile Ads listener (ad services are not rebuilt here). No ad loads, so
 * no callback is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
