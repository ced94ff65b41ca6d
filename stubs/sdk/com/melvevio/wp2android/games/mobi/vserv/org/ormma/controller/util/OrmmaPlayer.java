// Stand-in for the Vserv ad SDK's video player: only the members that F uses.
package com.melvevio.wp2android.games.mobi.vserv.org.ormma.controller.util;

import java.util.ArrayList;
import java.util.List;

public class OrmmaPlayer {
    public static final List<String> duration_played = new ArrayList<>();

    public int getCurrentPosition() {
        return 0;
    }

    public void sendVideoInformationToServer() {
    }

    public void releasePlayer() {
    }
}
