package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's Ad type: what every ad of the SDK is, handed
 * to the AdListener callbacks.
 */
public interface Ad {
}
