// Stand-in for the AdMob SDK's banner sizes, which no registry here serves.
package com.google.android.gms.ads;

/**
 * BANNER here has no width or height, unlike the SDK's, which is 320 by 50 dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
