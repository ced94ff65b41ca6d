package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.content.Context;

final class N extends Thread
{
    private final Context a;

    N(Context context)
    {
    	this.a = context;
    }

    public final void run()
    {
        new VservInstallReceiver(a);
        // Runs off the calling thread. The stored referrerUrl defaults to null when absent.
        VservInstallReceiver.a(VservTrackingManager.a.getString("referrerUrl", null));
    }
}
