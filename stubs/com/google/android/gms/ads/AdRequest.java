/*
 * Stand-in for the ad SDK's AdRequest: an ad service is not rebuilt here, and the real SDK asks
 * the ad servers over the network, which these machines don't reach. A request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
