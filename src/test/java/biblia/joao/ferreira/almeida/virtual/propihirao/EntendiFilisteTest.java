/*
 * Tests EntendiFiliste, which is reached from BaalinMuitos's ads menu item. With no store
 * connected, the buy button starts nothing and ads stay on, while the subscription link opens the
 * store's subscription page for this product and package. A purchase callback, called directly,
 * stores the purchase in BibleHelper's preferences, turns off both static ad flags in OfertasPorta
 * and shows a restart dialog. Because those flags are static, they are switched back on after
 * every test.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;

/** The remove-ads screen: opened from home's menu, unpaid until a purchase callback comes. */
@RunWith(RobolectricTestRunner.class)
public class EntendiFilisteTest {

    /**
     * Without this reset, the flags that a purchase turns off would stay off for later tests
     * running in the same process.
     */
    @After
    public void adsBackOn() {
        OfertasPorta.admobEnabled = OfertasPorta.facebookEnabled = true;
    }

    /**
     * The screen is built from the exact intent the home menu item started, so this path also
     * checks that menu item.
     */
    private EntendiFiliste open() {
        BaalinMuitos home = Robolectric.buildActivity(BaalinMuitos.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(EntendiFiliste.class, intent).setup().get();
    }

    @Test
    public void withoutAStoreBuyingDoesNothingAndTheSubscriptionLinkOpensTheStore() {
        EntendiFiliste screen = open();
        screen.findViewById(R.id.buy).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(BibleHelper.INSTANCE.isAdFree(screen));

        screen.findViewById(R.id.nencantEstar).performClick();
        // The store link is built from the product id string resource and the app's own package
        // name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=" + screen.getString(R.string.dysconGilgal)
                + "&package=" + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPurchaseIsStoredAdsStopAndTheRestartDialogShows() {
        EntendiFiliste screen = open();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"remove_ads\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"tok\"}";
        // The callback gets a purchase record made from this JSON and a signature, just as a
        // completed store purchase would supply them.
        screen.onProductPurchased("remove_ads", new PurchaseInfo(json, "sig"));

        SharedPreferences prefs = BibleHelper.INSTANCE.getPreferences(screen);
        assertTrue(prefs.getBoolean("isPurchased", false));
        // The stored record is Base64 text with no line breaks. Decoded, its fields are joined by
        // "|": product id then order id in the middle, purchase time then signature at the end.
        String stored = new String(Base64.decode(prefs.getString("purchaseInfo", ""), Base64.NO_WRAP));
        assertTrue(stored.contains("|remove_ads|GPA.1|") && stored.endsWith("|1700000000000|sig"));
        assertTrue(BibleHelper.INSTANCE.isAdFree(screen));
        assertFalse(OfertasPorta.admobEnabled || OfertasPorta.facebookEnabled);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The restart dialog is identified by a view it holds, not by its text.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ncombateTristez) != null);
    }
}
