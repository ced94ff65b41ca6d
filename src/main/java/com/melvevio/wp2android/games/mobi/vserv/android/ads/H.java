package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.content.DialogInterface;

final class H
	    implements android.content.DialogInterface.OnCancelListener
	{

	    public final void onCancel(DialogInterface dialoginterface)
	    {
	        // Mirrors G: this cleanup runs on cancel as well as on dismiss.
	        if(a.a.q != null)
	        {
	            VservManager.c.unregisterReceiver(a.a.q);
	            a.a.q = null;
	            a.a.r = null;
	        }
	    }
	    private E a;
	    H(E dac)
	    {
	    	a = dac;
	    }
	}
