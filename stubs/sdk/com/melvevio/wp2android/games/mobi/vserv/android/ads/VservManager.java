// Stand-in for the Vserv ad SDK: only the manager members that E to M use.
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

public class VservManager {
    static Context c;
    VservAdController n;
    LinearLayout p;
    AdClickReceiver q;
    a r;
    boolean t;

    static void access$5300(VservManager manager, boolean flag) {
    }

    class a extends Dialog {
        final VservAd.b b;

        a(Context context, View view, VservAd.b b) {
            super(context);
            this.b = b;
        }
    }

    class AdClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
