package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import com.melvevio.wp2android.games.mobi.vserv.org.ormma.controller.util.OrmmaPlayer;

final class F
	    implements VservAd.b
	{
	    public final void a()
	    {
	        if(a.a.n.adComponentView == null || a.a.n.adComponentView.videoPlayer == null)
	            return;
	        // The position is recorded before the player is released, and a position of 0 is not
	        // recorded.
	        if(a.a.n.adComponentView.videoPlayer.getCurrentPosition() != 0)
	            OrmmaPlayer.duration_played.add((new StringBuilder()).append(a.a.n.adComponentView.videoPlayer.getCurrentPosition()).toString());
	        a.a.n.adComponentView.videoPlayer.sendVideoInformationToServer();
	        a.a.n.adComponentView.videoPlayer.releasePlayer();
	    }

	    private E a;
	    
	    F(E dac)
	    {
	    	a = dac;
	    }
	}
