// Stand-in for Google Mobile Ads, which is not to be had here: an ad service with nothing to show.
// Only the types and members that the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
