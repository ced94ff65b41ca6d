package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.view.View;

final class E
    implements IAddCallback
{
    private final ProgressDialog b;
    VservManager a;

    E(VservManager vsmgr, ProgressDialog progressdialog)
    {
        super();
        a = vsmgr;
        b = progressdialog;
    }

    public final void TimeOutOccured()
    {
        if(b != null && b.isShowing())
        {
            b.dismiss();
            VservManager.access$5300(a, false);
        }
    }

    public final void onLoadFailure()
    {
        if(b.isShowing())
            b.dismiss();
    }

    public final void onLoadSuccess(View view)
    {
        // Proceeds only while a.r is null and a.t is true. Once a.r is set, further successes do
        // nothing until G or H clears it.
        if(!(a.r == null && a.t))
            return;
        if(b.isShowing())
            b.dismiss();
        a.r = a. new a(VservManager.c, view, new F(this));
        a.q = a. new AdClickReceiver();
        // This registration is undone by G or H when the dialog closes.
        VservManager.c.registerReceiver(a.q, new IntentFilter("mobi.vserv.ad.dismiss_screen"));
        a.r.setCanceledOnTouchOutside(false);
        a.r.setOnDismissListener(new G(this));
        a.r.setOnCancelListener(new H(this));
        a.r.show();
    }

    public final void onNoFill()
    {
        if(b.isShowing())
            b.dismiss();
    }

    public final void showProgressBar()
    {
        b.show();
    }

}
