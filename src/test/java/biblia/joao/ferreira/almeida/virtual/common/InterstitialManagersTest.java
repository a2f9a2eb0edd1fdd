/*
 * Tests the AdMob and Audience Network interstitial singletons, with OfertasPorta's static flags
 * and retry counters as shared state. reset() clears both managers' ads and those statics before
 * each test, because INSTANCE and static fields outlive individual tests. Each test loads, runs
 * the main looper so callbacks arrive, then shows or fails an ad and checks the stored ad and the
 * loaded flag. Failures are injected through the AdMob load callback or the Audience Network
 * listener, so the retry limits can be counted. A purchase, stored as isPurchased, is then checked
 * to keep a loaded ad from being shown.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;

/** The AdMob and Audience Network interstitials: load, show, retry, and none for ad-free users. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialManagersTest {

    private static final String UNIT = "unit";
    private final AdmobInterstitialManager admob = AdmobInterstitialManager.INSTANCE;
    private final InterstitialAdManager facebook = InterstitialAdManager.INSTANCE;
    private AppCompatActivity activity;

    @Before
    public void reset() {
        // A fresh activity for each test supplies the context both managers need.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        admob.interstitialAd = null;
        facebook.interstitialAd = null;
        OfertasPorta.admobInterstitialLoaded = OfertasPorta.facebookInterstitialLoaded = false;
        OfertasPorta.admobInterstitialRetries = OfertasPorta.facebookInterstitialRetries = 0;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void admobAdIsStoredOnLoadShownOnceAndDroppedOnDismissal() {
        admob.loadAd(activity, UNIT);
        idle();
        assertNotNull(admob.interstitialAd);
        assertTrue(OfertasPorta.admobInterstitialLoaded);

        // showAd returns true when an ad was shown. Dismissal only arrives after the looper runs,
        // and it clears both the ad and the loaded flag.
        assertTrue(admob.showAd(activity, activity));
        idle();
        assertNull(admob.interstitialAd);
        assertFalse(OfertasPorta.admobInterstitialLoaded);
        assertFalse(admob.showAd(activity, activity)); // nothing loaded: no ad is showing
    }

    @Test
    public void admobFailuresReloadThreeTimesAndAdFreeUsersSeeNone() {
        // The callback is built directly so failures can be delivered without any network.
        LoadCallback callback = new LoadCallback(admob, activity, UNIT);
        for (int failure = 1; failure <= 4; failure++) {
            callback.onAdFailedToLoad(new LoadAdError(3, "No fill", "test"));
            idle();
            // After each of the first three failures, a reload leaves a loaded ad. After the
            // fourth, the ad is null, so retries stop at three.
            assertEquals(failure <= 3, admob.interstitialAd != null);
        }

        admob.loadAd(activity, UNIT);
        idle();
        // With isPurchased true, showAd shows nothing, so the ad stays loaded and the flag stays
        // true.
        BibleHelper.INSTANCE.getPreferences(activity).edit().putBoolean("isPurchased", true).apply();
        admob.showAd(activity, activity);
        idle();
        assertTrue(OfertasPorta.admobInterstitialLoaded);
    }

    @Test
    public void audienceNetworkAdIsShownWhenReady() {
        // Nothing is loaded yet, so it reports that no ad was shown.
        assertFalse(facebook.showAdIfReady(activity));
        facebook.loadAd(activity);
        idle();
        assertTrue(OfertasPorta.facebookInterstitialLoaded);

        assertTrue(facebook.showAdIfReady(activity));
        idle();
        // Showing the ad clears the loaded flag, so a second call right after returns false.
        assertFalse(OfertasPorta.facebookInterstitialLoaded);
        assertFalse(facebook.showAdIfReady(activity));
    }

    @Test
    public void audienceNetworkErrorsReloadTwiceAndAdFreeUsersSeeNone() throws Exception {
        // Reflection reads the listener stored on the InterstitialAd so that onError can be called
        // by hand. This depends on the field being named "listener".
        Field listener = InterstitialAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        facebook.loadAd(activity);
        for (int error = 1; error <= 3; error++) {
            InterstitialAd failed = facebook.interstitialAd;
            ((InterstitialAdListener) listener.get(failed)).onError(failed, new AdError(1001, "No fill"));
            // Errors 1 and 2 replace the ad with a new instance, which is a reload. The third
            // leaves the same instance, so there are two retries.
            assertEquals(error < 3, facebook.interstitialAd != failed);
        }

        idle();
        BibleHelper.INSTANCE.getPreferences(activity).edit().putBoolean("isPurchased", true).apply();
        // With the purchase stored, the call still returns true, but the ad remains loaded, which
        // shows it was not displayed.
        assertTrue(facebook.showAdIfReady(activity));
        assertTrue(facebook.interstitialAd.isAdLoaded());
        assertEquals("", BibleHelper.INSTANCE.getPreferences(activity).getString("adState", null));
    }
}
