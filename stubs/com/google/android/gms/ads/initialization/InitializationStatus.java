/*
 * Stand-in for the ad SDK, which is not served here: what MobileAds.initialize reports. It holds
 * nothing, as no ad network is reached.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
