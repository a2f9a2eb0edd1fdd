// Stand-in for Facebook's AppEventsLogger (no Facebook servers here): keeps every logged event and its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    // Every logged event as (name, parameters), oldest first, for a run to read.
    public static final List<Pair<String, Bundle>> loggedEvents =
            Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Only records the event; the real logger sends it to Facebook.
     */
    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(new Pair<>(eventName, parameters));
    }
}
