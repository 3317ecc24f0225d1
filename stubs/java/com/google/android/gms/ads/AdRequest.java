/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), which is not served here.
 * Only the members the app calls: an empty request made by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
