// Stand-in for the Vserv ad SDK: only the controller members that A, B, C and F use.
package com.melvevio.wp2android.games.mobi.vserv.android.ads;

import com.melvevio.wp2android.games.mobi.vserv.org.ormma.controller.util.OrmmaPlayer;
import java.util.HashMap;
import java.util.Map;

public class VservAdController {
    AdLoadCallback v;
    final Map<String, String> e = new HashMap<>();
    AdComponentView adComponentView;

    void invokeApplication() {
    }

    static void access$8300(VservAdController controller, String key, int kind) {
    }

    class VservAdControllerInterface {
        final VservAdController a = VservAdController.this;
    }

    static class AdComponentView {
        OrmmaPlayer videoPlayer;
    }
}
