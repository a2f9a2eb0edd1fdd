package biblia.joao.ferreira.almeida.virtual.common;

import biblia.joao.ferreira.almeida.virtual.BibleApplication;

import o3.j_2;

/**
 * Full-screen events of a loaded AdMob interstitial, reaching the manager through its
 * LoadCallback.
 */
class ContentCallback extends j_2 {
    final LoadCallback loadCallback;

    ContentCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void e() {
    }

    // Called when ad is dismissed.
    @Override
    public void b() {
        // After dismissal the used ad is dropped and the loaded flag is cleared. showAd then does
        // nothing until a new load succeeds.
        loadCallback.manager.interstitialAd = null;

        loadCallback.manager.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        BibleApplication.admobInterstitialLoaded = false;
    }


    // Called when fullscreen content failed to show.
    @Override
    public void c(o3.a_2 adError) {
        loadCallback.manager.interstitialAd = null;
        // Show failures count against the same retry budget as load failures.
        BibleApplication.admobInterstitialRetries += 1;
        if (BibleApplication.admobInterstitialRetries <= 3) {
            loadCallback.manager.loadAd(loadCallback.context, loadCallback.adUnitId);
        }

        loadCallback.manager.analytics.logEvent(loadCallback.context, "Admob",
                "Interstitial", "Failed: " + adError);
    }

    // Called when ad is clicked.
    @Override
    public void a() {
        loadCallback.manager.analytics.logEvent(
                loadCallback.context,
                "Admob",
                "Interstitial",
                "Clicked"
        );
        // A click clears the loaded flag but keeps the ad reference.
        BibleApplication.admobInterstitialLoaded = false;
    }
}
