/*
 * Three-value enum: START, IN and END, with ordinals 0 to 2.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

public enum AdPosition
{
    START, IN, END;
}
