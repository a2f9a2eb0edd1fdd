package biblia.joao.ferreira.almeida.virtual.common;

import android.content.Context;

import biblia.joao.ferreira.almeida.virtual.BibleApplication;

import o3.k_2;

/**
 * Receives load results for one ad unit. It keeps the context and unit id so a failed load can be
 * retried.
 */
class LoadCallback extends y3.b_2 {
    final AdmobInterstitialManager manager;
    final Context context;
    final String adUnitId;

    LoadCallback(AdmobInterstitialManager manager, Context context, String adUnitId) {
        this.manager = manager;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void b(y3.a_2 interstitialAd) {
        // On success, marks the ad as loaded and attaches ContentCallback for its full-screen
        // events.
        BibleApplication.admobInterstitialLoaded = true;
        // The interstitial ad reference will be null until
        // an ad is loaded.
        manager.interstitialAd = interstitialAd;
        manager.interstitialAd.b(new ContentCallback(this));
    }

    @Override
    public void a(k_2 loadAdError) {
        // Handle the error
        manager.interstitialAd = null;
        // The counter is shared with ContentCallback. Failures 1 to 3 reload, and the fourth and
        // later do not.
        BibleApplication.admobInterstitialRetries += 1;
        if (BibleApplication.admobInterstitialRetries <= 3) {
            manager.loadAd(context, adUnitId);
        }
        manager.analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + loadAdError);
    }
}
