package com.melvevio.wp2android.games;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import site.SiteServer;

/** Test helper: the stand-in site on the port that R.string.website names, and waiting on the main looper. */
public class Site {
    public static final String SEED = "stubs/site/seed.xml";

    public static SiteServer start(String seed) throws Exception {
        String website = RuntimeEnvironment.getApplication().getString(R.string.website);
        return SiteServer.start(Uri.parse(website).getPort(), seed);
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets loads already under way (images) arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
