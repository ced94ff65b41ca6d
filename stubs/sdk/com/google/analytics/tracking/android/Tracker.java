// Stand-in for the Google Analytics v3 SDK: keeps every hit sent, in order, for tests to read.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker() {
    }

    public void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }
}
