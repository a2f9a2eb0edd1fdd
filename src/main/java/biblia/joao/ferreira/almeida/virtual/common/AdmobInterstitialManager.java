package biblia.joao.ferreira.almeida.virtual.common;

import android.content.Context;
import android.location.Location;

import biblia.joao.ferreira.almeida.virtual.BibleApplication;

/**
 * Singleton for the AdMob interstitial. The loaded ad is stored into interstitialAd by
 * LoadCallback.
 */
public enum  AdmobInterstitialManager {
    INSTANCE;

    public y3.a_2 interstitialAd;

    private boolean adShowing;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final BibleHelper prefs = BibleHelper.INSTANCE;

    public void loadAd(final Context context, final String adUnitId) {
        o3.e_2.a_2 builder = new o3.e_2.a_2();
        // The last known location, when there is one, is attached to the request.
        Location location = BibleApplication.lastLocation;
        if (location != null) {
            builder.e(location);
        }

        // Create the ad request.
        o3.e_2 adRequest = builder.c();

        // Load an interstitial ad
        y3.a_2.a(
                context,
                adUnitId,
                adRequest,
                new LoadCallback(
                        this,
                        context,
                        adUnitId
                )
        );
    }

    /**
     * Synchronized so concurrent calls cannot both start the same ad. For ad-free users the ad
     * state is reset and the current adShowing value is returned.
     */
    public synchronized boolean showAd(final Context context, e.b_2 lifeCycle) {
        if (prefs.isAdFree(context)) {
            prefs.setAdState(context, "");
        } else {
            if (interstitialAd != null && BibleApplication.admobInterstitialLoaded) {
                adShowing = true;
                interstitialAd.d(lifeCycle);
            }
        }
        return adShowing;
    }
}
