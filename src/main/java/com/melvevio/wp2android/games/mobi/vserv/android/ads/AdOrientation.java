/*
 * Two-value enum: PORTRAIT and LANDSCAPE, with ordinals 0 and 1.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

public enum AdOrientation
{
    PORTRAIT, LANDSCAPE;
}
