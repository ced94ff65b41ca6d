/*
 * Dismiss listener attached by E. It unregisters manager.q from VservManager.c and nulls manager.q
 * and manager.r, so E.onLoadSuccess can show again.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.content.DialogInterface;

final class G
	    implements DialogInterface.OnDismissListener
	{
	    private E callback;

	    G(E callback)
	    {
	    	this.callback = callback;
	    }

	    public final void onDismiss(DialogInterface dialoginterface)
	    {
	        // Once H has run, q is null, so the receiver is not unregistered twice.
	        if(callback.manager.q != null)
	        {
	            VservManager.c.unregisterReceiver(callback.manager.q);
	            callback.manager.q = null;
	            callback.manager.r = null;
	        }
	    }
	}
