/*
 * Shows the subscription screen and runs the in-app subscription flow through a BillingProcessor
 * created in onCreate. The buy button starts a subscription only after onBillingInitialized has
 * set billingReady and the network and billing service are available. On success,
 * onProductPurchased stores an encoded purchase record and the isPurchased flag in the shared
 * preferences, resets ad state and offers a restart. The processor is released in onDestroy, and
 * the stored font scale is reapplied on every resume.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.BaseActivity;
import biblia.joao.ferreira.almeida.virtual.sagradawgbk.AdStateReset;

import com.anjlab.android.iab.v3.BillingProcessor;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.PurchaseInfo;

public class EntendiFiliste extends BaseActivity implements BillingProcessor.IBillingHandler {

    /**
     * Set from a resource in onCreate and read later by both click handlers, so it must be
     * assigned before either button can be pressed.
     */
    private static String sku;

    private int fontSize;
    private AppCompatActivity activity;
    private BillingProcessor billingProcessor;
    private String deviceId;
    /**
     * Stays false until onBillingInitialized runs, which keeps the buy click from calling
     * subscribe on a processor that has not finished initializing.
     */
    private boolean billingReady;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cidade_asdode);

        OfertasPorta.counter = 0;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // utils
        activity = this;
        bibleHelper.setupWindow(context, getWindow());

        if (analyticsTracker != null) analyticsTracker.logScreen(this, "Subscription");

        sku = context.getResources().getString(R.string.dysconGilgal);
        String merchantId = context.getResources().getString(R.string.nbondaEstupid);
        // Read only once, at creation, and used only to disable the buy button; a purchase made
        // while this screen is open is followed by the restart dialog instead.
        final boolean purchased = preferences.getBoolean("isPurchased", false);
        deviceId = bibleHelper.getDeviceId(context);
        fontSize = preferences.getInt("fontSize", 0);

        // Written on every creation of this screen, whatever the purchase state.
        preferences.edit().putInt("removeAds", 1).apply();

        // init in-app billing
        String licenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        // Built on the application context with this activity as the callback handler.
        // initialize() completes later, through onBillingInitialized.
        billingProcessor = new BillingProcessor(context.getApplicationContext(), licenseKey, merchantId, this);
        billingProcessor.initialize();

        Button button = (Button) findViewById(R.id.buy);
        if (purchased) button.setEnabled(false);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // All of these conditions must hold; if any fails, the click silently does nothing
                // and shows no message.
                if (billingProcessor != null && bibleHelper.isNetworkAvailable(context)
                        && billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext())
                        && billingProcessor.isConnected()) {
                    billingProcessor.subscribe(activity, sku);
                }
            }
        });

        TextView manageSubscriptions = findViewById(R.id.nencantEstar);

        manageSubscriptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (bibleHelper.isNetworkAvailable(context)) {
                    // Opens the store's subscription management page for this sku and package
                    // through whichever app handles ACTION_VIEW. Without a network connection the
                    // tap is ignored.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                                    + sku + "&package=" + context.getPackageName())));
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onProductPurchased(final String productId, final PurchaseInfo details) {
        // A null details object stores nothing and shows no dialog.
        if (details != null) {
            final long timestamp = details.purchaseData.purchaseTime.getTime();
            final String orderId = details.purchaseData.orderId,
                    purchaseDate = String.valueOf(details.purchaseData.purchaseTime),
                    signature = details.signature,
                    purchaseTime = String.valueOf(timestamp);

            // store the data
            String purchaseData = deviceId + "|" + productId + "|" +
                    orderId + "|" + purchaseDate + "|" + purchaseTime + "|" + signature;
            // The record is six pipe-separated fields: deviceId, productId, orderId, the purchase
            // Date's string form, the purchase time in epoch milliseconds, and the signature. It
            // is passed through bibleHelper.encode before storage.
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString("purchaseInfo", bibleHelper.encode(purchaseData));
            editor.putBoolean("isPurchased", true);
            editor.apply();

            AdStateReset.instance().reset(this);

            // update analytics
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Subscription", "Result", "Success");
            showRestartDialog();
        }
    }

    /**
     * Builds a non-cancelable dialog whose button schedules SofrerDesampa to start about 100 ms
     * later and then ends the process, so the app comes back up reading the new isPurchased flag.
     */
    private void showRestartDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set the custom dialog layout
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ruina_justic, null);
        final Button button = layout.findViewById(R.id.ncombateTristez);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // this will hide the previously displayed dialog
                dialog.dismiss();

                // restart the app
                final Intent intent = new Intent(EntendiFiliste.this, SofrerDesampa.class);
                int restartPendingIntentId = 3432456;
                PendingIntent restartPendingIntent;
                // From Android 12 onward, a PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is added only on those versions.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    restartPendingIntent = PendingIntent.getActivity(EntendiFiliste.this, restartPendingIntentId,
                            intent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    restartPendingIntent = PendingIntent.getActivity(EntendiFiliste.this, restartPendingIntentId,
                            intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // If no AlarmManager is returned, no relaunch is scheduled, but the process still
                // exits on the next line.
                if (alarmManager != null) {
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() +
                            100, restartPendingIntent);
                }
                System.exit(0);
            }
        });

        dialog.setContentView(layout);
        dialog.setCancelable(false);
        // The dialog is shown only while the activity is alive, because attaching a dialog to a
        // finishing activity's window throws.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(final int errorCode, Throwable error) {
        // Every billing error is logged with its Throwable text and produces the same long toast,
        // whatever the errorCode.
        if (analyticsTracker != null) analyticsTracker.logEvent(context, "Subscription", "Result", "Error: " + error);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.glembrasOculta), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The action-bar home arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Nulling the processor after release makes the buy click's null check skip it once the
        // activity is destroyed.
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale from the stored digit. For example, fontSize 2 gives "1.2f", which
        // Float.parseFloat reads as 1.2, and the default 0 gives 1.0.
        final String fontSizeFormat = "1.".concat(String.valueOf(fontSize)).concat("f");
        bibleHelper.applyFontScale(this, getResources().getConfiguration(),
                Float.parseFloat(fontSizeFormat));
        // Clears the ExtraData preference every time this screen resumes.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
