// Stand-in for the Facebook Audience Network SDK, which is not to be had here: an ad service with
// nothing to show. Only the types and members that the app calls.
package com.facebook.ads;

/**
 * No members, unlike the SDK's Ad.
 */
public interface Ad {
}
