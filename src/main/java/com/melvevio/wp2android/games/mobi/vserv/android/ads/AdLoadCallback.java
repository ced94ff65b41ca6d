/*
 * Three load outcomes. J forwards each IAddCallback result into one of them.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

public interface AdLoadCallback
{
    void onLoadSuccess(VservAd ad);

    void onNoFill();

    void onLoadFailure();
}
