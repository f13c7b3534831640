/* Stand-in for AdMob's InterstitialAd (the served versions need AndroidX): it never loads an ad, so it has none to show. */
package com.google.android.gms.ads;

public class InterstitialAd {
    public void show() {
    }
}
