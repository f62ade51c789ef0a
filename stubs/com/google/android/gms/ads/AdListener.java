// Stand-in for AdMob's AdListener (the AdMob stand-in serves no ad, so it never calls these).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
