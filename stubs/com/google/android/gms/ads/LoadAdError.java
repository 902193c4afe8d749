// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service is reached.
package com.google.android.gms.ads;

/** Stand-in: why an ad failed to load. */
public class LoadAdError {
}
