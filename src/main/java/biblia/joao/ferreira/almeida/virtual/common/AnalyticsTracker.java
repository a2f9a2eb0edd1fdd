/*
 * Single-instance analytics facade that sends screen views and custom events to Firebase Analytics
 * and the Facebook app-events logger. Each backend stays silent until its init method has run,
 * because every logging path first checks that its handle is non-null. Custom events are also
 * gated by the user's analytics preference, read through BibleHelper.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    /**
     * Static, unlike the Firebase handle, but because the enum has one instance both act as single
     * shared loggers.
     */
    private static AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    /**
     * Reports a Firebase screen_view event with the given name and the activity's local class
     * name. Unlike logEvent, it does not consult the analytics preference and never reaches
     * Facebook.
     */
    public void logScreen(Activity activity, String screen) {

        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    public void logEvent (Context context, String event, String action, String label) {
        boolean analyticsEnabled = BibleHelper.INSTANCE.isAnalyticsEnabled(context);

        if (analyticsEnabled) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", action);
                bundle.putString("Label", label);
                // Firebase gets the event name with spaces turned to underscores, so "Tool
                // service" becomes "Tool_service", and receives Action and Label as separate
                // parameters.
                firebaseAnalytics.logEvent(event.replaceAll(" ", "_"), bundle);
            }

            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                // Facebook keeps the raw event name and gets a single parameter keyed by the
                // action, whose value is the label.
                bundle.putString(action, label);

                facebookLogger.logEvent(event, bundle);
            }
        }
    }
}
