/*
 * Checks AnalyticsTracker through the event lists recorded for FirebaseAnalytics and
 * AppEventsLogger. Starting BaalinMuitos must first log a screen view named "Home". logEvent must
 * reach both loggers, each in its own shape. Once the "analytics" preference is false, it must add
 * nothing to either.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;

/** Analytics: screen views, and events to both loggers only while analytics is on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void screensAreLoggedAndEventsReachBothLoggersOnlyWhileAnalyticsIsOn() {
        // These lists are static and outlive each phase, so they are cleared first. Index 0 then
        // always means the first event of this phase.
        FirebaseAnalytics.loggedEvents.clear();
        AppEventsLogger.loggedEvents.clear();
        Robolectric.buildActivity(BaalinMuitos.class).setup();
        Pair<String, Bundle> screen = FirebaseAnalytics.loggedEvents.get(0);
        assertEquals(FirebaseAnalytics.Event.SCREEN_VIEW, screen.first);
        assertEquals("Home", screen.second.getString(FirebaseAnalytics.Param.SCREEN_NAME));

        FirebaseAnalytics.loggedEvents.clear();
        AppEventsLogger.loggedEvents.clear();
        // Worked example: ("Tool service", "Action", "Bible") becomes the Firebase event
        // "Tool_service", with the space turned into an underscore and Label=Bible. It becomes the
        // Facebook event "Tool service", kept as is, with Action=Bible.
        AnalyticsTracker.INSTANCE.logEvent(app, "Tool service", "Action", "Bible");
        Pair<String, Bundle> firebase = FirebaseAnalytics.loggedEvents.get(0);
        assertEquals("Tool_service", firebase.first);
        assertEquals("Bible", firebase.second.getString("Label"));
        Pair<String, Bundle> facebook = AppEventsLogger.loggedEvents.get(0);
        assertEquals("Tool service", facebook.first);
        assertEquals("Bible", facebook.second.getString("Action"));

        // Both sizes stay at 1 after the later call. This shows the preference is read on each
        // logEvent call, not once at startup.
        BibleHelper.INSTANCE.getPreferences(app).edit().putBoolean("analytics", false).apply();
        AnalyticsTracker.INSTANCE.logEvent(app, "Toolbar", "Action", "Notes");
        assertEquals(1, FirebaseAnalytics.loggedEvents.size());
        assertEquals(1, AppEventsLogger.loggedEvents.size());
    }
}
