/*
 * Load callback paired with a ProgressDialog. On success it shows the loaded view inside a
 * VservManager.a instance kept in manager.r. It also registers manager.q on VservManager.c for the
 * "mobi.vserv.ad.dismiss_screen" broadcast. G and H, attached as dismiss and cancel listeners,
 * unregister manager.q and clear both fields. Failure and no-fill only hide the progress dialog.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.view.View;

final class E
    implements IAddCallback
{
    private final ProgressDialog progressDialog;
    /**
     * Shared with F, G and H, which reach the manager's fields through this reference.
     */
    VservManager manager;

    E(VservManager manager, ProgressDialog progressDialog)
    {
        this.manager = manager;
        this.progressDialog = progressDialog;
    }

    public final void TimeOutOccured()
    {
        // Acts only while the progress dialog is still showing, so a time-out after a load result
        // has already dismissed it does nothing.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            VservManager.access$5300(manager, false);
        }
    }

    public final void onLoadFailure()
    {
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public final void onLoadSuccess(View view)
    {
        // Proceeds only while manager.r is null and manager.t is true. Once manager.r is set, further
        // successes do nothing until G or H clears it.
        if(!(manager.r == null && manager.t))
            return;
        // The progress dialog is hidden before the VservManager.a instance is built and shown.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
        // F receives this callback so it can reach manager.n later.
        manager.r = manager.new a(VservManager.c, view, new F(this));
        manager.q = manager.new AdClickReceiver();
        // Registered before show(). G or H unregisters it, and each does so only while manager.q
        // is non-null.
        VservManager.c.registerReceiver(manager.q, new IntentFilter("mobi.vserv.ad.dismiss_screen"));
        manager.r.setCanceledOnTouchOutside(false);
        // Both listeners clear manager.r, which lets a later onLoadSuccess pass the check above.
        manager.r.setOnDismissListener(new G(this));
        manager.r.setOnCancelListener(new H(this));
        manager.r.show();
    }

    public final void onNoFill()
    {
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public final void showProgressBar()
    {
        progressDialog.show();
    }

}
