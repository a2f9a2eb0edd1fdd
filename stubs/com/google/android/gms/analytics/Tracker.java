// Stand-in for Google Analytics' Tracker (the service is shut down): keeps the screen names it was given.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    // Every screen name set on any tracker, oldest first, for a run to read.
    public static final List<String> screenNames = Collections.synchronizedList(new ArrayList<String>());

    public void setScreenName(String screenName) {
        screenNames.add(screenName);
    }
}
