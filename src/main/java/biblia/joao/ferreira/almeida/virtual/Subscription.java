package biblia.joao.ferreira.almeida.virtual;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class Subscription extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    AppCompatActivity activity;
    Context context;
    private AnalyticsTracker logger;
    private Button buyButton;
    BillingProcessor billingProcessor;
    private boolean alreadyPurchased;
    boolean billingReady;
    private SharedPreferences preferences;
    private String deviceId;
    Encryptor encryptor;
    static String productId;
    private static String merchantId;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        if(l() != null){
            l().d(true);
        }

        context = Bible.getAppContext();
        activity = this;

        encryptor = new Encryptor();

        logger = new AnalyticsTracker();

        productId = getResources().getString(R.string.product_id);
        merchantId = getResources().getString(R.string.merchant_id);

        preferences = getSharedPreferences("BiblePreferences", 0);
        alreadyPurchased = preferences.getBoolean("edoMeussed", false);

        deviceId = Secure.getString(this.getContentResolver(), Secure.ANDROID_ID);

        preferences.edit().putInt("removeAds", 1).apply();

        billingProcessor = new BillingProcessor(this,
                "YOUR_LICENSE_KEY",
                merchantId, this);
        billingProcessor.c();

        buyButton = (Button) findViewById(R.id.buy);
        if (alreadyPurchased) {
            buyButton.setEnabled(false);
        }
        buyButton.setOnClickListener(new BuyClickListener(this));
        ((TextView) findViewById(R.id.dizeNdo)).setOnClickListener(new DizeNdoClickListener(this));
    }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data){
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void onProductPurchased(String s, TransactionDetails transactionDetails){
            if(transactionDetails != null){

                long orderTimeMillis = transactionDetails.e.c.d.getTime();
                String purchaseToken  = transactionDetails.e.c.g_3;
                String purchaseDate = String.valueOf(transactionDetails.e.c.d);
                String orderId = transactionDetails.e.b;
                String orderTime = String.valueOf(orderTimeMillis);

                String purchaseInfo = deviceId + "|" + s + "|" + purchaseToken + "|" + purchaseDate + "|" + orderTime + "|" + orderId;

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("purchaseInfo",  encryptor.encrypt(purchaseInfo));
                editor.putBoolean("edoMeussed", true);
                editor.apply();

                logger.flush();
                logger.log("Subscription", "Result", "Success");
                showSuccessDialog();
            }
        }
        @Override
        public void onBillingError(int errorCode, Throwable error) {
            logger.log("Subscription", "Result", "Error: " + error);
            Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.subscribe_error), Toast.LENGTH_LONG).show();

        }
        @Override
        public void c(){
        }
        @Override
        public void d(){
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
            if(this.billingProcessor != null){
                this.billingProcessor.g();
            }
            super.onDestroy();
        }

    private void showSuccessDialog(){
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.subs_success, null);
        Button reload = (Button) layout.findViewById(R.id.subscription_reload_button);
        reload.setOnClickListener(new ReloadClickListener(this, dialog));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
    }
}
