/* Stand-in for the ad service's SDK, which is not rebuilt here: only what the app calls. */
package com.facebook.ads;

/** An ad, as the listener's callbacks name it. */
public interface Ad {
}
