/*
 * Stand-in for the ad SDK, which is not served here: the banner's listener. onAdFailedToLoad is a
 * failed load; the other events, under the names the app's AdListener gives them, never come from
 * the stand-in.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void d() {
    }

    public void B() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void h() {
    }

    public void o() {
    }
}
