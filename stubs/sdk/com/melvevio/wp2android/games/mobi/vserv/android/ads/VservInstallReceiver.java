// Stand-in for the Vserv ad SDK: only the install-receiver members that D and N use.
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.content.Context;

public class VservInstallReceiver {
    String b;

    VservInstallReceiver(Context context) {
    }

    static void a(String referrerUrl) {
    }
}
