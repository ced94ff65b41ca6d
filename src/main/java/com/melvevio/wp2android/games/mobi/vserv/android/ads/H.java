/*
 * Cancel listener matching G. While manager.q is set, it unregisters it from VservManager.c and
 * nulls manager.q and manager.r, letting E show another ad.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.content.DialogInterface;

final class H
	    implements DialogInterface.OnCancelListener
	{

	    public final void onCancel(DialogInterface dialoginterface)
	    {
	        if(callback.manager.q != null)
	        {
	            VservManager.c.unregisterReceiver(callback.manager.q);
	            callback.manager.q = null;
	            callback.manager.r = null;
	        }
	    }
	    private E callback;
	    H(E callback)
	    {
	    	this.callback = callback;
	    }
	}
