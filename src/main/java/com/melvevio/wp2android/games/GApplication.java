/*
 * Holds one Google Analytics tracker for the app: initGoogleAnalytic creates it from the
 * google_analytic string resource, and trackScreen sends a screen view with the given name.
 */
package com.melvevio.wp2android.games;

import android.app.Application;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class GApplication extends Application {
    private Tracker tracker;

    public void initGoogleAnalytic() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        String trackerId = getString(R.string.google_analytic);

        // An empty tracker id leaves tracker null, so trackScreen does nothing.
        if(!trackerId.equals("")){
            tracker = analytics.getTracker(trackerId);
        }

    }

    public void trackScreen(String screenName){
        if(tracker!= null)
            tracker.send(MapBuilder.createAppView().set("&cd", screenName).build());
    }
}
