/*
 * Checks the subscribe activity through the shared preferences it writes. "edoMeussed" marks a
 * completed purchase and disables the buy button, and "purchaseInfo" holds a Base64 record of the
 * purchase. With no store present, clicking buy starts nothing. The purchase path is tested by
 * calling the billing callback directly.
 */
package biblia.joao.ferreira.almeida.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Button;

import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;

/** The older-version subscribe screen with anjlab billing, which finds no store here. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private final SharedPreferences prefs = BibleHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());

    /**
     * Builds a new activity on every call, so a preference changed between calls is read when the
     * activity is created.
     */
    private static Subscription open() {
        return Robolectric.buildActivity(Subscription.class).setup().visible().get();
    }

    @Test
    public void buyDoesNothingWhileBillingIsNotReadyAndIsOffOnceBought() {
        Subscription screen = open();
        Button buy = screen.findViewById(R.id.buy);
        assertTrue(buy.isEnabled());
        // While billing is not ready, the click starts no activity and sets no purchase flag, and
        // removeAds is expected to read 1.
        buy.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(prefs.getBoolean("edoMeussed", false));
        assertEquals(1, prefs.getInt("removeAds", 0));

        // The flag is written before the next open, so the new activity reads it on create and
        // disables the button.
        prefs.edit().putBoolean("edoMeussed", true).apply();
        assertFalse(((Button) open().findViewById(R.id.buy)).isEnabled());
    }

    @Test
    public void aPurchaseIsStoredAndConfirmed() {
        Subscription screen = open();
        // A minimal purchase record carrying the product id, token and purchase time that the
        // stored string is built from.
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"remove_ads\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token\"}";
        // Calls the billing callback directly, as the library would after a purchase.
        screen.onProductPurchased("remove_ads", new PurchaseInfo(data, "signature"));

        assertTrue(prefs.getBoolean("edoMeussed", false));
        String device = Settings.Secure.getString(screen.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The stored value is Base64 without line wraps and decodes to six fields joined by "|":
        // device id, product id, token, the time as Date.toString, the raw milliseconds, and the
        // signature. Date.toString depends on the default time zone, so the expected string builds
        // the date the same way rather than spelling it out.
        String stored = new String(Base64.decode(prefs.getString("purchaseInfo", ""), Base64.NO_WRAP));
        assertEquals(device + "|remove_ads|token|" + new Date(1700000000000L) + "|1700000000000|signature", stored);
        // A confirmation dialog must be showing, with its reload button visible.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.subscription_reload_button).isShown());
    }
}
