package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.widget.ImageView;

final class L
    implements Runnable
{
    private K a;

    L(K delayThread) {
        this.a = delayThread;
	}

	public final void run()
    {
        // The id is resolved by name at runtime, so the layout must define closeButton.
        ImageView imageview = (ImageView)a.a.findViewById(VservManager.c.getResources().getIdentifier("closeButton", "id", VservManager.c.getPackageName()));
        imageview.setVisibility(0);
    }
}
