package com.melvevio.wp2android.games.mobi.vserv.android.ads;

final class D extends Thread
{
    private VservInstallReceiver a;
    
    D(VservInstallReceiver vir)
    {
        a = vir;
    }

    /**
     * Does the static call on this thread, not the caller's.
     */
    public final void run()
    {
        super.run();
        VservInstallReceiver receiver = a;
        VservInstallReceiver.a(a.b);
    }
}
