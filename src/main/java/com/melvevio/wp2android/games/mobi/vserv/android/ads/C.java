/*
 * Background thread that walks every key of controllerInterface.a.e. For each entry whose value is
 * the string "false", it sets the value to "true" and passes the key, with 2, to a static
 * VservAdController method.
 */
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

final class C extends Thread
{
    private VservAdController.VservAdControllerInterface controllerInterface;
    
    C(VservAdController.VservAdControllerInterface controllerInterface)
    {
        this.controllerInterface = controllerInterface;
    }

    public final void run()
    {
        try
        {
            for(String s : controllerInterface.a.e.keySet())
            {
                if(controllerInterface.a.e.containsKey(s) && controllerInterface.a.e.get(s).equals("false"))
                {
                    // Marking the entry "true" first means a later run of this thread passes over
                    // the key.
                    controllerInterface.a.e.put(s, "true");
                    // An exception anywhere in the loop is caught below, so any keys not yet
                    // visited are left as they are.
                    VservAdController.access$8300(controllerInterface.a, s, 2);
                }
            }

        }
        catch(Exception exception) { }
    }
}
