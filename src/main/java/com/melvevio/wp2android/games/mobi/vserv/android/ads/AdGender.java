/*
 * Two-value enum: MALE and FEMALE, with ordinals 0 and 1.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

public enum AdGender
{
    MALE, FEMALE;
}
