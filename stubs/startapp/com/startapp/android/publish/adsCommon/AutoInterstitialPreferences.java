package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp ad SDK, which no registry serves: it takes the calls the app makes and
 * shows no ads.
 */
public class AutoInterstitialPreferences {

    /**
     * The seconds are ignored in this stub; StartApp's SDK uses them to space automatic
     * interstitials.
     */
    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        return this;
    }
}
