/*
 * Handles full-screen events for a loaded AdMob interstitial. It is created by LoadCallback and
 * reaches the manager, context and ad unit id through it. Dismissal and click clear
 * OfertasPorta.admobInterstitialLoaded. A failed show drops the ad and reloads through the shared
 * retry counter, so showAd refuses until a new load succeeds.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class ContentCallback extends FullScreenContentCallback {
    final LoadCallback loadCallback;

    ContentCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }

    // Called when ad is dismissed.
    @Override
    public void onAdDismissedFullScreenContent() {
        // Dropping the reference makes showAd return false until LoadCallback stores a fresh ad.
        loadCallback.manager.interstitialAd = null;

        loadCallback.manager.analyticsTracker.logEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        OfertasPorta.admobInterstitialLoaded = false;
    }


    // Called when fullscreen content failed to show.
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        loadCallback.manager.interstitialAd = null;
        OfertasPorta.admobInterstitialRetries += 1;
        // The counter is shared with load failures, and reloading continues while it is at most 3,
        // so from zero the first three failures reload and the fourth stops.
        if (OfertasPorta.admobInterstitialRetries <= 3) {
            loadCallback.manager.loadAd(loadCallback.context, loadCallback.adUnitId);
        }

        loadCallback.manager.analyticsTracker.logEvent(loadCallback.context, "Admob",
                "Interstitial", "Failed: " + adError);
    }

    // Called when ad is clicked.
    @Override
    public void onAdClicked() {
        loadCallback.manager.analyticsTracker.logEvent(
                loadCallback.context,
                "Admob",
                "Interstitial",
                "Clicked"
        );
        OfertasPorta.admobInterstitialLoaded = false;
    }
}
