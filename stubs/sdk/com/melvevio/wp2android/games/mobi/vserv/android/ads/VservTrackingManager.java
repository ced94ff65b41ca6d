// Stand-in for the Vserv ad SDK: only the tracking-manager member that N uses.
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import android.content.SharedPreferences;

public class VservTrackingManager {
    static SharedPreferences a;
}
