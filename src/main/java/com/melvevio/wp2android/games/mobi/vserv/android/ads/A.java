/*
 * Runnable that calls onLoadSuccess with a null argument on controller.v whenever it runs.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

final class A implements Runnable
{
    private VservAdController controller;

    A(VservAdController controller)
    {
        this.controller = controller;
    }

    public final void run()
    {
        controller.v.onLoadSuccess(null);
    }
}
