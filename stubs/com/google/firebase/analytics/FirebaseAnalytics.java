// Stand-in for Firebase Analytics (no Google servers here): keeps every logged event and its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    // Every logged event as (name, parameters), oldest first, for a run to read.
    public static final List<Pair<String, Bundle>> loggedEvents =
            Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Keeps the caller's Bundle, not a copy, and sends nothing, where Firebase queues the
        // event for upload.
        loggedEvents.add(new Pair<>(name, params));
    }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static class Param {
        public static final String SCREEN_CLASS = "screen_class";
        public static final String SCREEN_NAME = "screen_name";
    }
}
