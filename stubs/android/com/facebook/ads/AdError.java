/* Stand-in for the ad service's SDK, which is not rebuilt here: only what the app calls. */
package com.facebook.ads;

/** Why an ad failed to load; the stand-in never fails. */
public class AdError {
}
