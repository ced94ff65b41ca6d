/*
 * Thread that, once started, passes receiver.b to the static method VservInstallReceiver.a.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

final class D extends Thread
{
    private VservInstallReceiver receiver;
    
    D(VservInstallReceiver receiver)
    {
        this.receiver = receiver;
    }

    public final void run()
    {
        super.run();
        VservInstallReceiver.a(receiver.b);
    }
}
