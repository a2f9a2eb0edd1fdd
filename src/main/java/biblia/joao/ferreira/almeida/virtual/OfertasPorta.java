/*
 * At startup the application records itself in a static field and starts the Firebase and Facebook
 * trackers. It then holds process-wide static switches, load flags and counters that the screens
 * and ad code read and write. These statics live only as long as the process, so after the system
 * kills and restarts the app they return to their initial values.
 */
package biblia.joao.ferreira.almeida.virtual;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import biblia.joao.ferreira.almeida.virtual.common.AnalyticsTracker;

/**
 * The application: holds the app context and the state the screens share while the process runs.
 */
public class OfertasPorta extends Application {

    private static OfertasPorta instance;

    /** The stored pref "umeditaFerroes" (default "DEFAULT"), read by the screens on creation. */
    public static String verseFormat = "DEFAULT";
    public static Location lastLocation;
    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;
    public static boolean admobInterstitialLoaded;
    public static int admobInterstitialRetries;
    public static boolean facebookInterstitialLoaded;
    public static int facebookInterstitialRetries;
    public static int counter;
    public static int sessionState;
    public static int backCount;
    public static boolean resumed;
    public static int lastOrientation;
    public static int launchCount;

    /**
     * An instance field, unlike the statics, so it is reached through the Application object.
     */
    private int activePermission;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the trackers start, so getAppContext already returns this application while
        // they initialise.
        instance = this;
        AnalyticsTracker.INSTANCE.initFirebase(this);
        AnalyticsTracker.INSTANCE.initFacebook(this);
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return instance;
    }

    public static String getKey() {
        return verseFormat;
    }

    /** The title id of the intro permission slide in progress, or 0. */
    public int getActivePermission() {
        return activePermission;
    }

    public void setActivePermission(int activePermission) {
        this.activePermission = activePermission;
    }
}
