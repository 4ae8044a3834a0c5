// Stand-in for the Facebook Audience Network SDK, which is not to be had here: an ad service with
// nothing to show. Only the types and members that the app calls.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the stand-in's ads: loadAd answers "no fill" on the main thread, to the listener set by
 * then, and isAdLoaded stays false.
 */
abstract class NoFillAd implements Ad {
    AdListener listener;

    /**
     * Always no fill; the SDK requests an ad.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onError(this, AdError.NO_FILL);
        });
    }

    public boolean isAdLoaded() {
        return false;
    }
}
