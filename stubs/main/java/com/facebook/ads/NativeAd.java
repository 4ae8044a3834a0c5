// Stand-in for the Facebook Audience Network SDK, which is not to be had here: an ad service with
// nothing to show. Only the types and members that the app calls.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NoFillAd {
    /**
     * Ignores context and placement id.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }
}
