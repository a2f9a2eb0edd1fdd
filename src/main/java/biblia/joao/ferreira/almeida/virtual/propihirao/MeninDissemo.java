/*
 * Displays a remote page in a WebView. The whoUrl intent extra both picks the action-bar title and
 * is appended to a base address from resources. A WebChromeClient cancels every JavaScript alert,
 * confirm and prompt and drives the progress bar. A WebViewClient tracks load failures in
 * loadFailed and hands mail, phone, SMS and map links to other apps instead of loading them. Back
 * navigation walks the WebView history before leaving the screen, and the WebView is paused,
 * resumed and destroyed along with the activity.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.BaseActivity;

import androidx.appcompat.app.ActionBar;

public class MeninDissemo extends BaseActivity {

    /**
     * Holds the raw whoUrl extra, not a full address. It stays null when the extra is missing, and
     * then no page is loaded.
     */
    private String url;
    private WebView webView;
    private TextView titleView;
    /**
     * Set by onReceivedError and cleared by onPageStarted. onPageFinished reads it to hide or show
     * the WebView, so it relies on the callbacks arriving in the order started, error, finished.
     */
    private boolean loadFailed;

    @Override
    public void onBackPressed() {

        // go back to previous HTML page if available
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.corolas_verda);

        final ProgressBar progressBar = findViewById(R.id.eprimogPerdi);
        // The bar stays hidden until the first page starts loading.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        this.webView = findViewById(R.id.isenteCaminha);

        // window - utils
        bibleHelper.setupWindow(context, getWindow());

        // actionbar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(false);

            // A custom title view replaces the default title. titleView is assigned only here,
            // when an action bar exists.
            final View actionBarView = LayoutInflater.from(this).inflate(R.layout.injust_etern, null);
            this.titleView = actionBarView.findViewById(R.id.fuzdsbPassas);
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        OfertasPorta.counter = 0;

        // get intent extras
        final Bundle bundle = getIntent().getExtras();

        // Default title, kept when the extra is missing or unmatched. For example, "vid" selects
        // xsentadPeleja, "str" selects ttributTcbfh, and any other value keeps qcercaXrbyh.
        int titleId = R.string.qcercaXrbyh;
        if (bundle != null) {
            this.url = bundle.getString("whoUrl");
            if (this.url != null) {
                switch (this.url) {
                    case "vid":
                        titleId = R.string.xsentadPeleja;
                        break;
                    case "str":
                        titleId = R.string.ttributTcbfh;
                        break;
                    default:
                        break;
                }
                // The screen is logged under the raw extra value.
                if (analyticsTracker != null) analyticsTracker.logScreen(this, this.url);
                this.titleView.setText(getResources().getString(titleId));
            }
        }

        // hardware layer on KitKat and newer, software layer otherwise
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // webview settings
        final WebSettings webSettings = this.webView.getSettings();

        // prevent any javascript prompt or alert
        this.webView.setWebChromeClient(new WebChromeClient() {

             @Override
             public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                 // cancel() resolves the dialog as dismissed, and returning true tells the WebView
                 // the app handled it, so no JavaScript dialog ever appears.
                 result.cancel();
                 return true;
             }

             @Override
             public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
                 result.cancel();
                 return true;
             }

            @Override
            public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The WebView reports newProgress as a value from 0 to 100, which fits the
                // progress bar's range.
                progressBar.setProgress(newProgress);
            }

         });

        // JavaScript runs, but it cannot open windows on its own, and multiple windows are not
        // supported, so pages stay in this single WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(false);

        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                // initialise loadFailed to false whenever a new page is opened
                loadFailed = false;
                // set input focus of this View
                webView.requestFocus();
                // Reset and shown again for every new navigation, including link clicks inside the
                // page.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // A failed load leaves the WebView invisible, so the error page is not shown.
                if (loadFailed) {
                    // loading failed
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true stops the WebView from loading the URL itself. The checks are
                // separate ifs, and each matched scheme sets handled.
                boolean handled = false;
                String recipient, subject, body;

                // E-Mail Client
                if (MailTo.isMailTo(url)) {
                    final MailTo mailto = MailTo.parse(url);
                    recipient = mailto.getTo() != null ? mailto.getTo() : "";
                    subject = mailto.getSubject() != null ? mailto.getSubject() : "";
                    body = mailto.getBody() != null ? mailto.getBody() : "";
                    final Intent mailActivity = new Intent(Intent.ACTION_SEND);
                    mailActivity.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                    mailActivity.putExtra(Intent.EXTRA_SUBJECT, subject);
                    mailActivity.putExtra(Intent.EXTRA_TEXT, body);
                    // The message/rfc822 type narrows the chooser to email-capable apps.
                    mailActivity.setType("message/rfc822");
                    try {
                        startActivity(Intent.createChooser(mailActivity, "Send email using:"));
                    } catch (ActivityNotFoundException e) {
                        // When no app can take the intent, only the stack trace is printed. The
                        // link still counts as handled, so the WebView does not try to load a
                        // mailto URL.
                        e.printStackTrace();
                    }
                    handled = true;
                }

                // Phone Dialer.
                if (url.startsWith("tel:")) {
                    final Intent phoneDialer = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(phoneDialer);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }
                // SMS app.
                if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                    final Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(sms);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }
                // WhatsApp links are swallowed
                if (url.startsWith("whatsapp:")) {
                    // The link is consumed with no action: it is neither opened elsewhere nor
                    // loaded.
                    handled = true;
                }
                // Device map application.
                if (url.startsWith("map:")) {
                    // Drops the four-character "map:" prefix and appends the rest to a maps query
                    // address. For example, "map:Lisboa" opens a maps query for Lisboa.
                    final String params = url.substring(4);
                    final String geo = "http://maps.google.com/maps?q=" + params;
                    final Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
                    try {
                        startActivity(map);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    handled = true;
                }
                // Every other URL, including http and https, returns false and loads inside this
                // WebView.
                return handled;
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                loadFailed = true;
            }
        });

        // Both a network connection and a non-null extra are required. The address is the resource
        // base plus the extra plus "/"; for example, "vid" loads the base followed by "vid/".
        // Otherwise a message is shown and the WebView stays empty.
        if (this.bibleHelper.isNetworkAvailable(context) && this.url != null) {
            this.webView.loadUrl(context.getResources().getString(R.string.vcomecarRoupa) + this.url + "/");
        } else {
            // no network connection available
            bibleHelper.showMessage(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.hdentroEstendi)), "LONG", 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.webView != null) {
            // Destroying the WebView releases its native resources once the activity is gone.
            this.webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The home arrow finishes the activity directly and skips the WebView history that the
            // back button walks.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.bibleHelper.isNetworkAvailable(context) && this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            // Resumes the WebView's timers and processing that onPause halted.
            this.webView.onResume();
        }
    }

}
