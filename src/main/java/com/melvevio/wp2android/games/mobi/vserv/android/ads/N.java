/*
 * Thread that constructs a VservInstallReceiver for the context. It then passes the "referrerUrl"
 * string read from VservTrackingManager.a, defaulting to null, to VservInstallReceiver.a.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.content.Context;

final class N extends Thread
{
    private final Context context;

    N(Context context)
    {
    	this.context = context;
    }

    public final void run()
    {
        new VservInstallReceiver(context);
        VservInstallReceiver.a(VservTrackingManager.a.getString("referrerUrl", null));
    }
}
