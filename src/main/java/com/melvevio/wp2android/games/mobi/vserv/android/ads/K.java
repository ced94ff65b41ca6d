/*
 * Thread that sleeps one second, then posts an L to the UI thread of VservManager.c. That requires
 * VservManager.c to be an Activity, or the cast throws.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.app.Activity;
import android.os.SystemClock;

final class K extends Thread
{
    VservManager.a dialog;

    K(VservManager.a dialog)
    {
        this.dialog = dialog;
    }

    public final void run()
    {
        SystemClock.sleep(1000L);
        ((Activity)VservManager.c).runOnUiThread(new L(this));
    }
}
