// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service is reached.
package com.google.android.gms.ads.initialization;

/** Stand-in: the status that MobileAds.initialize hands to its listener. */
public interface InitializationStatus {
}
