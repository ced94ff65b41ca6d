/*
 * Runnable posted by K. It looks up the id named "closeButton" in VservManager.c's package and
 * makes that view visible in K's dialog.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.view.View;

final class L
    implements Runnable
{
    private K delayThread;

    L(K delayThread) {
        this.delayThread = delayThread;
	}

	public final void run()
    {
        delayThread.dialog.findViewById(VservManager.c.getResources().getIdentifier("closeButton", "id", VservManager.c.getPackageName())).setVisibility(View.VISIBLE);
    }
}
