package com.melvevio.wp2android.games.mobi.vserv.android.ads;

final class B implements Runnable
{
    private VservAdController a;

    B(VservAdController controller)
    {
        this.a = controller;
    }

    /**
     * a.e is cleared before invokeApplication runs, not after.
     */
    public final void run()
    {
        a.e.clear();
        a.invokeApplication();
    }
}
