/*
 * Robolectric test that opens the chapter screen AntioquCarreir for book 1 and follows the
 * interstitial through static state shared by OfertasPorta and the two ad managers. Both ad
 * networks are switched on and InterstitialAds is released first, so no loaded ad carries over
 * from earlier tests. The first tap on the title in the action bar's custom view loads both ads.
 * The second tap shows one, clearing the Facebook flag. Pausing and stopping the activity nulls
 * both managers' ads.
 */
package ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.AdmobInterstitialManager;
import biblia.joao.ferreira.almeida.virtual.common.InterstitialAdManager;
import biblia.joao.ferreira.almeida.virtual.propihirao.AntioquCarreir;

/** The chapter screen's interstitial: the title tap loads, then shows; stopping releases it. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    @Test
    public void titleTapsLoadThenShowTheInterstitialAndStopReleasesIt() {
        // The chained assignment sets both switches to true.
        OfertasPorta.admobEnabled = OfertasPorta.facebookEnabled = true;
        InterstitialAds.INSTANCE.release();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AntioquCarreir.class)
                .putExtra("Book", 1).putExtra("BookName", "Gênesis");
        ActivityController<AntioquCarreir> controller = Robolectric.buildActivity(AntioquCarreir.class, intent).setup();
        // The title is found in the action bar's custom view, which the activity's setup created.
        View title = controller.get().getSupportActionBar().getCustomView().findViewById(R.id.fuzdsbPassas);

        title.performClick();
        // Idling the main looper runs the posted load callbacks before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OfertasPorta.facebookInterstitialLoaded);
        assertTrue(OfertasPorta.admobInterstitialLoaded);

        title.performClick();
        // isAdLoaded is already false straight after the second tap, before any posted work runs.
        assertFalse(InterstitialAdManager.INSTANCE.interstitialAd.isAdLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(OfertasPorta.facebookInterstitialLoaded);
        // After the show the AdMob ad object still exists; only stopping the screen releases it.
        assertNotNull(AdmobInterstitialManager.INSTANCE.interstitialAd);

        // pause then stop, in lifecycle order, to reach the point where the screen lets go of its
        // ads.
        controller.pause().stop();
        assertNull(InterstitialAdManager.INSTANCE.interstitialAd);
        assertNull(AdmobInterstitialManager.INSTANCE.interstitialAd);
    }
}
