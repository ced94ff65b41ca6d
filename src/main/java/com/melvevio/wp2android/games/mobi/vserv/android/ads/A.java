package com.melvevio.wp2android.games.mobi.vserv.android.ads;

final class A implements Runnable
{
    private VservAdController a;

    A(VservAdController controller)
    {
        this.a = controller;
    }

    /**
     * Reports success with a null argument, so the receiver gets no ad object.
     */
    public final void run()
    {
        a.v.onLoadSuccess(null);
    }
}
