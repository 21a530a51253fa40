/*
 * Stand-in for the ad SDK, which is not served here: a banner size; BANNER is the standard banner.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
