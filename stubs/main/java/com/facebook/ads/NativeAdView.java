// Stand-in for the Facebook Audience Network SDK, which is not to be had here: an ad service with
// nothing to show. Only the types and members that the app calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type {
        HEIGHT_300
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        // Always throws; the SDK builds a view.
        throw new IllegalStateException("No ad is loaded");
    }
}
