package com.startapp.android.publish.adsCommon;

import android.app.Activity;

/**
 * Stand-in for the StartApp ad SDK, which no registry serves: it takes the calls the app makes and
 * shows no ads.
 */
public class StartAppAd {

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
    }

    /**
     * Empty here, while StartApp's onBackPressed can show an exit ad.
     */
    public static void onBackPressed(Activity activity) {
    }
}
