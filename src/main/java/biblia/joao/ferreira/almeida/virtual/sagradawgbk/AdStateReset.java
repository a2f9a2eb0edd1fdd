/*
 * Process-wide singleton whose reset releases any loaded interstitial, turns off the AdMob and
 * Facebook switches in OfertasPorta for the running process, and stores a new ad state through
 * BibleHelper.
 */
package biblia.joao.ferreira.almeida.virtual.sagradawgbk;

import android.content.Context;

import ads.InterstitialAds;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;

/**
 * Clears the ad state once the purchase is made: the loaded interstitials are dropped and this
 * run's ad switches go off, as BibleHelper.setupAds does for an ad-free start.
 */
public final class AdStateReset {

    /**
     * Created eagerly, so instance() never returns null and needs no locking.
     */
    private static final AdStateReset INSTANCE = new AdStateReset();

    public static AdStateReset instance() {
        return INSTANCE;
    }

    public void reset(Context context) {
        // The release runs before the switches go off, so no ad that is already loaded is left
        // behind.
        InterstitialAds.INSTANCE.release();
        OfertasPorta.admobEnabled = false;
        OfertasPorta.facebookEnabled = false;
        BibleHelper.INSTANCE.setAdState(context, "");
    }
}
