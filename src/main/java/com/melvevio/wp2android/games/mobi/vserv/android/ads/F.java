/*
 * Action handed by E to VservManager.a. Its a() finishes the player at
 * callback.manager.n.adComponentView.videoPlayer: it records a nonzero current position in
 * OrmmaPlayer.duration_played, then calls sendVideoInformationToServer and releasePlayer.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import com.melvevio.wp2android.games.mobi.vserv.org.ormma.controller.util.OrmmaPlayer;

final class F
	    implements VservAd.b
	{
	    public final void a()
	    {
	        if(callback.manager.n.adComponentView == null || callback.manager.n.adComponentView.videoPlayer == null)
	            return;
	        // A position of 0 adds no entry.
	        if(callback.manager.n.adComponentView.videoPlayer.getCurrentPosition() != 0)
	            OrmmaPlayer.duration_played.add(String.valueOf(callback.manager.n.adComponentView.videoPlayer.getCurrentPosition()));
	        callback.manager.n.adComponentView.videoPlayer.sendVideoInformationToServer();
	        callback.manager.n.adComponentView.videoPlayer.releasePlayer();
	    }

	    private E callback;
	    
	    F(E callback)
	    {
	    	this.callback = callback;
	    }
	}
