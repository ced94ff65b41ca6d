/*
 * Two-value enum: INTERSTITIAL and OVERLAY, with ordinals 0 and 1.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

public enum AdType
{
    INTERSTITIAL, OVERLAY;
}
