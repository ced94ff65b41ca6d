// Stand-in for the Vserv ad SDK: only the ad members that F and J use.
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

public class VservAd {
    String a;

    interface b {
        void a();
    }
}
