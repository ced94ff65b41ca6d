package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.content.DialogInterface;

final class G
	    implements android.content.DialogInterface.OnDismissListener
	{
	    private E a;

	    G(E dac)
	    {
	    	a = dac;
	    }

	    public final void onDismiss(DialogInterface dialoginterface)
	    {
	        // Clearing q makes repeated callbacks no-ops. Clearing r lets E show a dialog again.
	        if(a.a.q != null)
	        {
	            VservManager.c.unregisterReceiver(a.a.q);
	            a.a.q = null;
	            a.a.r = null;
	        }
	    }
	}
