/*
 * Receives the result of AdmobInterstitialManager.loadAd and keeps the manager, context and ad
 * unit id so later callbacks can reload. Success stores the ad on the manager, flags it loaded in
 * OfertasPorta and attaches a ContentCallback. Failure clears the ad and retries through a counter
 * shared with show failures.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.content.Context;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class LoadCallback extends InterstitialAdLoadCallback {
    final AdmobInterstitialManager manager;
    final Context context;
    final String adUnitId;

    LoadCallback(AdmobInterstitialManager manager, Context context, String adUnitId) {
        this.manager = manager;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        OfertasPorta.admobInterstitialLoaded = true;
        // The interstitial ad reference will be null until
        // an ad is loaded.
        manager.interstitialAd = interstitialAd;
        // Passing this lets ContentCallback reload with the same context and ad unit id after a
        // failed show.
        manager.interstitialAd.setFullScreenContentCallback(new ContentCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Handle the error
        manager.interstitialAd = null;
        OfertasPorta.admobInterstitialRetries += 1;
        if (OfertasPorta.admobInterstitialRetries <= 3) {
            manager.loadAd(context, adUnitId);
        }
        manager.analyticsTracker.logEvent(context, "Admob", "Interstitial", "Failed: " + loadAdError);
    }
}
