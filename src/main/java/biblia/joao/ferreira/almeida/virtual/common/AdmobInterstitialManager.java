package biblia.joao.ferreira.almeida.virtual.common;

import android.content.Context;
import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;

/**
 * Singleton for the AdMob interstitial. The loaded ad is stored into interstitialAd by
 * LoadCallback.
 */
public enum  AdmobInterstitialManager {
    INSTANCE;

    public InterstitialAd interstitialAd;

    private boolean adShowing;

    final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    private final BibleHelper bibleHelper = BibleHelper.INSTANCE;

    public void loadAd(final Context context, final String adUnitId) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // The last known location, when there is one, is attached to the request.
        Location location = OfertasPorta.lastLocation;
        if (location != null) {
            builder.setLocation(location);
        }

        // Create the ad request.
        AdRequest adRequest = builder.build();

        // Load an interstitial ad
        InterstitialAd.load(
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
     * state is reset and false is returned; true only when this call shows an ad.
     */
    public synchronized boolean showAd(final Context context, AppCompatActivity lifeCycle) {
        adShowing = false;
        if (bibleHelper.isAdFree(context)) {
            bibleHelper.setAdState(context, "");
        } else {
            if (interstitialAd != null && OfertasPorta.admobInterstitialLoaded) {
                adShowing = true;
                interstitialAd.show(lifeCycle);
            }
        }
        return adShowing;
    }
}
