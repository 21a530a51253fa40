/*
 * Stand-in for the ad SDK, which is not served here: why an ad failed to load. The app does not
 * read it, so it holds nothing.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}
