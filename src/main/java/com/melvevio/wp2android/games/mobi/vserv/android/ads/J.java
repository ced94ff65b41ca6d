/*
 * Bridges IAddCallback to AdLoadCallback. Failure and no-fill are forwarded unchanged. On success,
 * a new VservAd is built with its a field set to s and passed on. Time-out and showProgressBar do
 * nothing.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.view.View;

final class J implements IAddCallback
{
    private final String a;
    private final AdLoadCallback callback;

    J(VservManager manager, String s, AdLoadCallback callback)
    {
        a = s;
        this.callback = callback;
    }

    public final void TimeOutOccured()
    {
    }

    public final void onLoadFailure()
    {
        callback.onLoadFailure();
    }

    public final void onLoadSuccess(View view)
    {
        VservAd ad = new VservAd();
        ad.a = a;
        callback.onLoadSuccess(ad);
    }

    public final void onNoFill()
    {
        callback.onNoFill();
    }

    public final void showProgressBar()
    {
    }

}
