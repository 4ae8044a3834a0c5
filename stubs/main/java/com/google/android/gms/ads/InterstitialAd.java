// Stand-in for Google Mobile Ads, which is not to be had here: an ad service with nothing to show.
// Only the types and members that the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** loadAd answers "no fill" on the main thread, to the listener set by then; isLoaded stays false. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always fails with no fill; the SDK requests an ad from the network.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        throw new IllegalStateException("No ad is loaded");
    }
}
