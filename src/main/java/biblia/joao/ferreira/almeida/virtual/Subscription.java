/*
 * Lets the user buy a subscription through BillingProcessor, records the completed purchase in the
 * "BiblePreferences" preferences, and then restarts the app. onCreate reads the product and
 * merchant ids, the stored purchase flag and the device id, and creates and initializes the
 * billing processor with this activity as its handler. onBillingInitialized sets billingReady,
 * which the buy listener checks before it subscribes. A successful purchase callback stores an
 * encoded purchase record, sets the purchased flag, and shows a dialog whose button schedules
 * SofrerDesampa to start and then ends the process. onDestroy releases the processor.
 */
package biblia.joao.ferreira.almeida.virtual;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings.Secure;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import biblia.joao.ferreira.almeida.virtual.common.AnalyticsTracker;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.propihirao.SofrerDesampa;

public class Subscription extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    AppCompatActivity activity;
    Context context;
    private AnalyticsTracker analyticsTracker;
    private Button buyButton;
    BillingProcessor billingProcessor;
    private boolean alreadyPurchased;
    boolean billingReady;
    private SharedPreferences preferences;
    private String deviceId;
    BibleHelper bibleHelper;
    /**
     * Static so the static nested listeners can read it; it is only assigned in onCreate, so those
     * listeners depend on onCreate having run first.
     */
    static String productId;
    private static String merchantId;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        context = OfertasPorta.getAppContext();
        activity = this;

        bibleHelper = BibleHelper.INSTANCE;

        analyticsTracker = AnalyticsTracker.INSTANCE;

        productId = getResources().getString(R.string.product_id);
        merchantId = getResources().getString(R.string.merchant_id);

        preferences = getSharedPreferences("BiblePreferences", 0);
        // Set to true only by onProductPurchased; when it is already true, the buy button below is
        // disabled.
        alreadyPurchased = preferences.getBoolean("edoMeussed", false);

        deviceId = Secure.getString(this.getContentResolver(), Secure.ANDROID_ID);

        preferences.edit().putInt("removeAds", 1).apply();

        // The activity serves as both the context and the IBillingHandler, so the purchase, error
        // and init callbacks arrive on the methods of this class.
        billingProcessor = new BillingProcessor(this,
                "YOUR_LICENSE_KEY",
                merchantId, this);
        // Until onBillingInitialized runs, billingReady stays false and buy clicks do nothing.
        billingProcessor.initialize();

        buyButton = findViewById(R.id.buy);
        if (alreadyPurchased) {
            buyButton.setEnabled(false);
        }
        buyButton.setOnClickListener(new BuyClickListener(this));
        findViewById(R.id.dizeNdo).setOnClickListener(new ManageSubscriptionClickListener(this));
    }

        @Override
        public void onProductPurchased(String s, PurchaseInfo transactionDetails){
            // With null details nothing is stored and no dialog is shown, so the purchased flag
            // keeps its old value.
            if(transactionDetails != null){

                long orderTimeMillis = transactionDetails.purchaseData.purchaseTime.getTime();
                String purchaseToken  = transactionDetails.purchaseData.purchaseToken;
                String purchaseDate = String.valueOf(transactionDetails.purchaseData.purchaseTime);
                String orderId = transactionDetails.signature;
                String orderTime = String.valueOf(orderTimeMillis);

                // The fields are joined with "|" in the order device id, product id, token, date
                // string, millisecond time and signature; for example, token "t" and a time of
                // 5000 ms give "...|t|<date>|5000|<signature>".
                String purchaseInfo = deviceId + "|" + s + "|" + purchaseToken + "|" + purchaseDate + "|" + orderTime + "|" + orderId;

                // Both values go through one editor and one apply, so the record and the flag are
                // written together.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("purchaseInfo",  bibleHelper.encode(purchaseInfo));
                editor.putBoolean("edoMeussed", true);
                editor.apply();

                analyticsTracker.logEvent(this, "Subscription", "Result", "Success");
                showSuccessDialog();
            }
        }
        @Override
        public void onBillingError(int errorCode, Throwable error) {
            // The Throwable is turned into text by string concatenation, so a null error is logged
            // as "Error: null".
            analyticsTracker.logEvent(this, "Subscription", "Result", "Error: " + error);
            Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.subscribe_error), Toast.LENGTH_LONG).show();

        }
        @Override
        public void onPurchaseHistoryRestored(){
        }
        @Override
        public void onBillingInitialized(){
            // This is the only place where billingReady becomes true, which enables the buy
            // button's action.
            this.billingReady = true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch(item.getItemId()){
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default: return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onBackPressed(){
            super.onBackPressed();
        }


        @Override
        public void onDestroy(){
            // Releases the billing connection opened in onCreate; the null check covers the case
            // where onCreate never reached its creation.
            if(this.billingProcessor != null){
                this.billingProcessor.release();
            }
            super.onDestroy();
        }

    private void showSuccessDialog(){
        // The dialog window uses the activity, while its layout is inflated with the context
        // obtained in onCreate.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.subs_success, null);
        Button reload = layout.findViewById(R.id.subscription_reload_button);
        reload.setOnClickListener(new ReloadClickListener(this, dialog));
        dialog.setContentView(layout);
        // Because the dialog is not cancelable, the reload button is the only way to leave it.
        dialog.setCancelable(false);
        dialog.show();
    }

    //Starts the subscription purchase when online and billing is ready
    static class BuyClickListener implements View.OnClickListener {
        private final Subscription activity;

        BuyClickListener(Subscription activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // All three checks must pass: network, billing initialized, and the billing service
            // present. If any of them fails, the click does nothing and shows no message.
            if (activity.bibleHelper.isNetworkAvailable(activity) && activity.billingReady
                    && BillingProcessor.isIabServiceAvailable(activity)) {
                activity.billingProcessor.subscribe(activity, productId);
            }
        }
    }

    //Opens the store page where the user manages the subscription
    static class ManageSubscriptionClickListener implements View.OnClickListener {
        private final Subscription activity;

        ManageSubscriptionClickListener(Subscription activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.bibleHelper.isNetworkAvailable(activity)) {
                // Opens the store's subscriptions page for productId and this package; without a
                // network connection the click is ignored.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                                + productId + "&package=" + activity.getPackageName())));
            }
        }
    }

    //Closes the success dialog and restarts the app without ads
    static class ReloadClickListener implements View.OnClickListener {
        private final Subscription activity;
        private final Dialog dialog;

        ReloadClickListener(Subscription activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            Intent intent = new Intent(activity, SofrerDesampa.class);
            // FLAG_CANCEL_CURRENT drops any earlier pending intent that has the same request code
            // before this one is created.
            PendingIntent restartIntent = PendingIntent.getActivity(activity, 3432456, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // The RTC alarm fires about 100 ms from now and does not wake the device; if no
                // AlarmManager is returned, the app exits without restarting.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
            }
            // Ending the process ensures the alarm starts SofrerDesampa in a fresh process rather
            // than in the current one.
            System.exit(0);
        }
    }
}
