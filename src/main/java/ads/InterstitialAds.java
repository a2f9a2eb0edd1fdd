/*
 * Coordinates full-screen ads on one instance, tying the two ad managers to the switches and load
 * flags kept as statics on OfertasPorta. show displays whatever is ready and then refills any
 * network with nothing loaded. release drops loaded ads so that none keeps a screen alive.
 */
package ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.AdmobInterstitialManager;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.common.InterstitialAdManager;

/**
 * The interstitial of the chapter list, over the Audience Network and AdMob managers.
 */
public enum InterstitialAds {
    INSTANCE;

    /**
     * Shows a loaded interstitial, Audience Network first, then AdMob, and loads the next ones,
     * which later taps show. The book number does not change which ad is shown.
     */
    public void show(Context context, Integer bookNumber) {
        // Short-circuit evaluation: the Audience Network manager is asked only while its switch is
        // on, and AdMob is tried only when that did not show an ad.
        boolean shown = OfertasPorta.facebookEnabled
                && InterstitialAdManager.INSTANCE.showAdIfReady(context);
        // The AdMob path needs an AppCompatActivity; from any other context nothing is shown
        // there.
        if (!shown && OfertasPorta.admobEnabled && context instanceof AppCompatActivity) {
            AdmobInterstitialManager.INSTANCE.showAd(context, (AppCompatActivity) context);
        }

        // This check comes after the show step, so with the purchase flag set no new loads are
        // requested.
        if (BibleHelper.INSTANCE.isAdFree(context)) {
            return;
        }
        // A load is requested only while the loaded flag or ad field shows none is held, so
        // repeated taps do not stack requests.
        if (OfertasPorta.facebookEnabled && !OfertasPorta.facebookInterstitialLoaded) {
            InterstitialAdManager.INSTANCE.loadAd(context);
        }
        if (OfertasPorta.admobEnabled && AdmobInterstitialManager.INSTANCE.interstitialAd == null) {
            AdmobInterstitialManager.INSTANCE.loadAd(context, context.getString(R.string.admob_interstitial));
        }
    }

    /** Drops the loaded interstitials, which hold the screen that loaded them. */
    public void release() {
        if (InterstitialAdManager.INSTANCE.interstitialAd != null) {
            InterstitialAdManager.INSTANCE.interstitialAd.destroy();
            InterstitialAdManager.INSTANCE.interstitialAd = null;
        }
        // The references and both loaded flags are cleared together, so the next show call
        // requests fresh loads for both networks.
        AdmobInterstitialManager.INSTANCE.interstitialAd = null;
        OfertasPorta.facebookInterstitialLoaded = false;
        OfertasPorta.admobInterstitialLoaded = false;
    }
}
