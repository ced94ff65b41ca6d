package com.melvevio.wp2android.games.mobi.vserv.android.ads;

final class B implements Runnable
{
    private VservAdController controller;

    B(VservAdController controller)
    {
        this.controller = controller;
    }

    /**
     * controller.e is cleared before invokeApplication runs, not after.
     */
    public final void run()
    {
        controller.e.clear();
        controller.invokeApplication();
    }
}
