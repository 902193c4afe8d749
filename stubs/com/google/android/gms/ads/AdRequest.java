// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service is reached.
package com.google.android.gms.ads;

/** Stand-in: a request for one ad, carrying nothing. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
