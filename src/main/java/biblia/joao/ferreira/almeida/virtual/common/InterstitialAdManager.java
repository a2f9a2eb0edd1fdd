/*
 * Loads and shows Audience Network interstitials through one shared instance. loadAd replaces the
 * held ad with a new one for the placement id from resources. It attaches a listener that mirrors
 * load, click and dismiss into OfertasPorta.facebookInterstitialLoaded and reports errors and
 * interactions to AnalyticsTracker. showAdIfReady then shows the ad only when the SDK reports it
 * loaded.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.content.Context;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Singleton holding the current Audience Network interstitial. Its loaded state is mirrored in
 * OfertasPorta.facebookInterstitialLoaded.
 */
public enum InterstitialAdManager {
    INSTANCE;

    public InterstitialAd interstitialAd;
    private final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    private final BibleHelper bibleHelper = BibleHelper.INSTANCE;

    public void loadAd(final Context context) {

        // Each call replaces the held ad, so showAdIfReady only ever sees the latest request.
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.asusteveFalsam));

        InterstitialAdListener interListener = new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Reloading happens only while the incremented counter is below 3, so from zero
                // the first two errors retry and the third stops.
                OfertasPorta.facebookInterstitialRetries += 1;
                if (OfertasPorta.facebookInterstitialRetries < 3) {
                    loadAd(context);
                }

                analyticsTracker.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                OfertasPorta.facebookInterstitialLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                analyticsTracker.logEvent(context, "Facebook Ads", "Interstitial", "Clicked");
                OfertasPorta.facebookInterstitialLoaded = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analyticsTracker.logEvent(context, "Facebook Ads", "Interstitial", "Closed");
                OfertasPorta.facebookInterstitialLoaded = false;
            }
        };

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(interListener).build();
        interstitialAd.loadAd(loadAdConfig);
    }


    /**
     * Returns true when an ad was shown, or when the user is ad-free, in which case the stored ad
     * state is cleared and nothing is shown. A loaded ad whose show() returns false yields false.
     */
    public boolean showAdIfReady(final Context context) {
        boolean showed = false;

        if (bibleHelper.isAdFree(context)) {
            bibleHelper.setAdState(context, "");
            showed = true;
        }
        else if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.show()) {
                showed = true;
            }
        }
        return showed;
    }
}
