package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.view.View;

final class J implements IAddCallback
{
    private final String a;
    private final AdLoadCallback b;

    J(VservManager vsmgr1, String s, AdLoadCallback adloadcallback)
    {
        super();
        a = s;
        b = adloadcallback;
    }

    /**
     * Timeouts and progress display are not forwarded to AdLoadCallback.
     */
    public final void TimeOutOccured()
    {
    }

    public final void onLoadFailure()
    {
        b.onLoadFailure();
    }

    /**
     * The view is ignored. Only the stored string goes into the VservAd.
     */
    public final void onLoadSuccess(View view)
    {
        VservAd vsmgr = new VservAd();
        vsmgr.a = a;
        b.onLoadSuccess(vsmgr);
    }

    public final void onNoFill()
    {
        b.onNoFill();
    }

    public final void showProgressBar()
    {
    }

}
