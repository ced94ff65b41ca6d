package com.melvevio.wp2android.games.mobi.vserv.android.ads;

final class C extends Thread
{
    private VservAdController.VservAdControllerInterface a;
    
    C(VservAdController.VservAdControllerInterface vaci)
    {
        a = vaci;
    }

    public final void run()
    {
        try
        {
            for(String s : a.a.e.keySet())
            {
                // Each "false" entry is set to "true" before the call, so a later pass skips it.
                // Any exception silently ends the remaining keys.
                if(a.a.e.containsKey(s) && ((String)a.a.e.get(s)).equals("false"))
                {
                    a.a.e.put(s, "true");
                    VservAdController.access$8300(a.a, s, 2);
                }
            }

        }
        catch(Exception exception) { }
    }
}
