// Stand-in for the Facebook Audience Network SDK, which is not to be had here: an ad service with
// nothing to show. Only the types and members that the app calls.
package com.facebook.ads;

public class AdError {
    /**
     * The SDK's NO_FILL also has an error code.
     */
    public static final AdError NO_FILL = new AdError("No fill: the stand-in has no ads");

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
