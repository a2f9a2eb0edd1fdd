/*
 * Runs a verse screen that resolves one verse, draws it over a background with an entrance
 * animation, and turns button taps into shares of a snapshot of the whole layout. onCreate picks
 * the layout, starts the ad chain chosen by getAdProvider, resolves the verse, then posts a
 * runnable that sizes the text and the ad layouts once the banner container has been measured. The
 * three private ad loaders call one another in a cycle: Facebook native, then AdMob native, then
 * AdMob banner, then Facebook native again. They share the adAttempts counter and hand off to the
 * web banner once it passes 6. The click handler and the EasyPermissions callbacks both end in
 * shareImage, and the lifecycle methods pause, resume and release whatever ad views were created.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.BaseActivity;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.LineBackgroundTextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

/**
 * Shows one verse over a background image, with share buttons and an ad slot. The verse comes from
 * the intent extras, from saved state or from bibleDatabase, in that order of precedence. Ads are
 * tried through a counted fallback chain that ends in a web banner.
 */
public class FareiMaravil extends BaseActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Shown in quotes by the posted layout runnable and passed to the share text and saved image;
     * it is null when a string extra or saved value is missing.
     */
    private String verseText;

    /**
     * Passed to openVerseDialog. It is read from the "ChapQuant" extra or state, or computed with
     * bibleDatabase.getChapterCount(bookId).
     */
    private int chapterCount;

    /**
     * Built as bookName, a space, then chapter:verse; book "X", chapter 3, verse 16 gives "X
     * 3:16". It is also used as a label for the saved share image.
     */
    private String verseReference;

    private String bookName;

    private TextView referenceTextView;

    private int chapterNumber;

    private int verseNumber;

    /**
     * The "from" extra. The value "call" makes onCreate take the verse from bibleDatabase and
     * makes back press end the whole task.
     */
    private String sourceFrom;

    /**
     * Drawable choice passed to backgroundDrawable in onCreate, taken from getImageBackground or
     * the "imgBg" extra or state, and written back on save.
     */
    private int backgroundId;

    private String referrer;

    private int bookId;

    /**
     * Passed to saveShareBitmap so each verse's image gets its own key; it is rebuilt whenever the
     * refresh button loads a new verse.
     */
    private String shareKey;

    /**
     * Starts at 15 in onCreate, and the posted runnable replaces it with a value from 10 to 26
     * picked by the container height in dp before scaling the verse text.
     */
    private int textSizeStep;

    /**
     * Set only below Lollipop, together with the alternate layout, so the refresh image uses the
     * low-resolution drawable.
     */
    private boolean lowImage;

    private RelativeLayout mainLayout;

    private NativeAdView admobNativeView;

    /**
     * Set by onReceivedError and cleared by onPageStarted, so onPageFinished hides the WebView
     * only when the current load reported an error.
     */
    private boolean webPageError;

    private LineBackgroundTextView verseTextView;

    /**
     * True when the verse came from bibleDatabase, either the "call" source or no extras and no
     * state. Only then does the refresh button load a new verse.
     */
    private boolean fromCall;

    private AdView admobBanner;

    private WebView webView;

    /**
     * Holds the last runnable posted to bannerContainer, so onPause and onDestroy can take it off
     * the queue before it runs.
     */
    private Runnable adRunnable;

    /**
     * Set to this in onCreate and passed to openVerseDialog from both text click listeners.
     */
    private androidx.appcompat.app.AppCompatActivity activity;

    /**
     * Entries from bibleDatabase.loadVerses() are read by index: 0 verse number, 1 book id, 2 chapter
     * number, 3 book name, 4 verse text. The numeric entries go through Integer.parseInt, which
     * throws on non-numeric text.
     */
    private ArrayList<String> verseList;
    /**
     * The "fontSize" preference, 0 by default, which onResume turns into a font scale.
     */
    private int fontSize;

    private LinearLayout nativeAdContainer;
    private LinearLayout bannerContainer;
    /**
     * The AdMob native ad currently shown; it is destroyed when a newer one arrives and in
     * onDestroy.
     */
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAd facebookNativeAd;

    /**
     * Kept in a field only so onDestroy can drop the reference.
     */
    private NativeAdListener facebookListener;

    private MediaView nativeAdIconView;
    private MediaView nativeAdMediaView;
    private com.facebook.ads.NativeAdLayout facebookAdLayout;
    /**
     * Layouts inflated for the Facebook native (this field) and the AdMob native (next field).
     * onCreate sets defaults and the posted runnable swaps them by container height, so an ad that
     * loads before that runnable runs uses the defaults.
     */
    private int nativeAdLayoutRes;
    private int admobLayoutRes;

    /**
     * Counts failed or skipped ad sources. Starting at 1 with every source failing, Facebook
     * native fails (2), AdMob native (3), banner (4), Facebook native (5), AdMob native (6),
     * banner (7). The next loader then sees 7 > 6 and shows the web banner. Paths that skip the
     * increment, such as a native format other than 1, do not advance this count.
     */
    private int adAttempts = 1;

    // It will call the next banner if one fails
    private void loadBannerAd() {
        // Up to 6 attempts this tries an AdMob banner sized to the container. When AdMob is off or
        // the container is missing it goes straight to the Facebook native without counting, and
        // past 6 it shows the web banner.
        if (adAttempts <= 6) {
            if (OfertasPorta.admobEnabled && bannerContainer != null) {
                // Posting defers the sizing until the container has been laid out; before layout
                // getHeight and getWidth return 0, which would force the fallback size below.
                bannerContainer.post(adRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int adWidth;
                        int adHeight;

                        // All sizes are in dp. Landscape takes the status bar from the width and
                        // portrait takes it from the height. A 400x300 dp portrait container with
                        // a 24 dp status bar gives height 300-24-10=266 and width 400-70=330.
                        int orientation = getResources().getConfiguration().orientation;
                        int height = bibleHelper.pxToDp(context, bannerContainer.getHeight());
                        int width = bibleHelper.pxToDp(context, bannerContainer.getWidth());
                        int statusBarHeight = bibleHelper.pxToDp(context, bibleHelper.statusBarHeight(context));

                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            adHeight = height - 70;
                            adWidth = width - statusBarHeight - 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            adHeight = height - statusBarHeight - 10;
                            adWidth = width - 70;
                        } else {
                            adHeight = height - statusBarHeight;
                            adWidth = width;
                        }
                        // A non-positive width or height, as happens with small or unmeasured
                        // containers, falls back to full width with automatic height.
                        AdSize bannerSize;
                        if (adWidth > 0 && adHeight > 0) {
                            bannerSize = new AdSize(adWidth, adHeight);
                        } else {
                            bannerSize = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
                        }
                        admobBanner = new AdView(context);
                        admobBanner.setAdSize(bannerSize);
                        admobBanner.setAdUnitId(context.getString(R.string.bnuiymSabemo));
                        bannerContainer.setGravity(Gravity.CENTER);
                        AdRequest.Builder builder = new AdRequest.Builder();
                        if (OfertasPorta.lastLocation != null) {
                            builder.setLocation(OfertasPorta.lastLocation);
                        }
                        // The view is attached before loading so a successful ad appears in place.
                        // The listener is set right after the request is sent.
                        bannerContainer.addView(admobBanner);
                        admobBanner.loadAd(builder.build());
                        admobBanner.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // The failed view is removed, then the attempt is counted before
                                // moving to the Facebook native, so the cycle moves toward the web
                                // banner.
                                bannerContainer.removeView(admobBanner);
                                analyticsTracker.logEvent(context, "Admob", "Banner", "Error: " + loadAdError);
                                incrementAdAttempts();
                                loadFacebookNative();
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdClicked() {
                                // Code to be executed when the user clicks on an ad.
                                analyticsTracker.logEvent(context,"Admob", "Banner", "Click");

                            }

                            @Override
                            public void onAdClosed() {
                                analyticsTracker.logEvent(context,"Admob", "Banner", "Closed");
                            }
                        });

                    }
                });


            } else {
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    private void incrementAdAttempts() {
        adAttempts = adAttempts + 1;
    }

    /**
     * Fills the layout's WebView with the banner page for this package. Does nothing unless
     * isNetworkAvailable is true and the WebView exists.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Offline, nothing is shown and no further ad source is tried.
        if (bibleHelper.isNetworkAvailable(context)) {
            webView = findViewById(R.id.ypratiVossa);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);

                // KitKat and later render the page with a hardware layer; older versions use a
                // software layer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                // The banner page needs scripts, popups, DOM storage and third-party cookies, and
                // it is scaled to fit the view width.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);


                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);


                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {
                        // Web and market links that are not the banner page itself open outside
                        // through openUrl, and returning true keeps the WebView from loading them.
                        // The ".banner.html" page and any other scheme load inline.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || (url.startsWith("market://")))) {
                            if (!url.endsWith(".banner.html")) {
                                bibleHelper.openUrl(context, url);

                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url,
                                              Bitmap favicon) {
                        // A new load clears the error flag so an earlier failure does not hide a
                        // later page.
                        webPageError = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // An error during the load leaves the view INVISIBLE, so it keeps its
                        // space but shows nothing.
                        if (webPageError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        // This older callback signature is the one that sets the flag; it marks
                        // the page as failed for onPageFinished.
                        webPageError = true;
                    }
                });

                // The address is the string resource base, then "a/", the package name and
                // ".banner.html", so it passes the inline check in shouldOverrideUrlLoading.
                webView.loadUrl(getResources().getString(R.string.vcomecarRoupa) + "a/" + getPackageName() + ".banner.html");

            }
        }
    }

    /**
     * Up to 6 attempts this requests a Facebook native ad when the helper flag, the OfertasPorta
     * flag and the container all allow it. Otherwise it counts an attempt and goes to the AdMob
     * native, and past 6 it shows the web banner. The ad is shown in facebookAdLayout, not in
     * bannerContainer.
     */
    private void loadFacebookNative() {
        if (adAttempts <= 6) {
            if (bibleHelper.isFacebookEnabled(context) && OfertasPorta.facebookEnabled && bannerContainer != null) {
                // A new ad object replaces the field each time, so onDestroy releases only the
                // most recent one.
                facebookNativeAd = new NativeAd(context, getString(R.string.vestaiAquel));
                facebookListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analyticsTracker.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        bannerContainer.removeView(nativeAdContainer);

                        incrementAdAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // onDestroy sets this field to null, so a callback that arrives after it
                        // takes the else path.
                        if (facebookNativeAd != null) {
                            // Unregister last ad
                            facebookNativeAd.unregisterView();
                            // The Facebook layout is made visible only once an ad has loaded. If
                            // it is missing from the layout, nothing is inflated and no ad is
                            // shown.
                            facebookAdLayout = findViewById(R.id.aaflitDeleita);
                            if (facebookAdLayout != null) {
                                facebookAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(FareiMaravil.this);
                                // Inflated with attachToRoot false so the layout params are read
                                // from the parent, then added by hand below.
                                nativeAdContainer = (LinearLayout) inflater.inflate(nativeAdLayoutRes, facebookAdLayout, false);
                            }
                            if (nativeAdContainer != null && facebookAdLayout != null) {
                                // Add the Ad view into the ad container.
                                facebookAdLayout.addView(nativeAdContainer);

                                // Create native UI using the ad metadata.
                                nativeAdIconView = nativeAdContainer.findViewById(R.id.npermaUltimo);
                                TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.isxmygFalasse);
                                TextView nativeAdBody = nativeAdContainer.findViewById(R.id.qsaraivaInclin);
                                nativeAdMediaView = nativeAdContainer.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.lzintuPromess);
                                // Setting the Text.
                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());

                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                // The AdChoices slot is looked up in the activity layout, not in
                                // the inflated container, and cleared first so only one icon is
                                // ever present.
                                LinearLayout adChoicesContainer = findViewById(R.id.lpacifArdend);

                                // Add the AdChoices icon
                                final AdOptionsView adOptionsView = new AdOptionsView(FareiMaravil.this, facebookNativeAd, facebookAdLayout);
                                int colorGray = ContextCompat.getColor(context, R.color.kyqabvPavoes);
                                adOptionsView.setIconColor(colorGray);
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);

                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Icon, title, body and call-to-action open the ad; the media view
                                // is registered separately.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // Register the Title and CTA button to listen for clicks.
                                facebookNativeAd.registerViewForInteraction(
                                        nativeAdContainer, nativeAdMediaView, nativeAdIconView, clickableViews);
                            }
                        } else {
                            analyticsTracker.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            // This path moves to the AdMob native without counting an attempt.
                            bannerContainer.removeView(nativeAdContainer);

                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analyticsTracker.logEvent(context, "Facebook", "Native", "Click");

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                };


                // The listener is attached through the load config, so every callback above
                // applies to this request.
                facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookListener).build());

            } else {
                // A disabled Facebook source counts as an attempt, which keeps the cycle moving
                // toward the web banner.
                incrementAdAttempts();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Loads an AdMob native ad and replaces the container's content with it. It needs getNativeAdFormat
     * 1; any other value goes to the banner without counting an attempt. If AdMob is off or the
     * container is missing, it counts an attempt and goes to the Facebook native.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts <= 6) {
            if (OfertasPorta.admobEnabled && bannerContainer != null) {
                if(bibleHelper.getNativeAdFormat(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.kcheiosPerpet));

                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // Destroy the ad if the activity is no longer usable.
                            boolean isDestroyed = false;
                            // isDestroyed exists only from API 17; older versions rely on
                            // isFinishing and isChangingConfigurations.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }
                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }
                            // The previous ad goes to destroy() before the field moves to the new one,
                            // so at most one ad is held.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }


                            admobNativeAd = nativeAd;
                            // Inflated with no parent, so the root layout params in the XML are
                            // not applied; the view is then added to the container directly.
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(admobLayoutRes, null);

                            bibleHelper.populateNativeAdView(nativeAd, admobNativeView, true);

                            // Clearing the container first leaves the native view as its only
                            // child, removing any banner or earlier native view.
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(admobNativeView);

                        }

                    });
                    // Video ads start muted.
                    VideoOptions adOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();
                    builder.withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().setVideoOptions(adOptions).build());
                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    if (OfertasPorta.lastLocation != null) {
                        requestBuilder.setLocation(OfertasPorta.lastLocation);
                    }

                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // On failure the view is removed, an attempt is counted and the chain
                            // moves to the banner loader.
                            bannerContainer.removeView(admobNativeView);
                            analyticsTracker.logEvent(context, "Admob", "Native", "Error: " + loadAdError);
                            incrementAdAttempts();
                            loadBannerAd();
                        }

                        @Override
                        public void onAdClosed() {
                            analyticsTracker.logEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdClicked() {
                            // Code to be executed when the user clicks on an ad.
                            analyticsTracker.logEvent(context, "Admob", "Native", "Click");
                        }
                    }).build().loadAd(requestBuilder.build());
                } else {
                    loadBannerAd();
                }
            } else {
                incrementAdAttempts();
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Shares the verse text together with a JPEG snapshot of view. appKey is a short key:
     * "ig", "wp" and "fb" target one app when it is installed, and any other key, such as "all",
     * leaves the chooser open to every app. Buttons pass sharePlaceStore true; the permission
     * callbacks pass false.
     */
    private void shareImage(View view, boolean sharePlaceStore, String appKey) {
        // The text carries the book, chapter, verse and verse text, and goes out both alone and
        // with the image.
        String msg = bibleHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

        String subject = context.getResources().getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        // An appKey of null would make the switch throw NullPointerException; every caller passes
        // a literal.
        intent.setType("image/jpeg");
        try {
            // A key whose app is missing leaves the intent without a package, so the chooser lists
            // every app that takes the type.
            switch (appKey) {
                case "ig":
                    if (bibleHelper.isInstagramInstalled(context)) {

                        intent.setPackage("com.instagram.android");
                        if(analyticsTracker != null) {
                            analyticsTracker.logEvent(context, "After", "Share image", "Instagram");
                        }
                    }

                    break;
                case "wp":

                    if (bibleHelper.isWhatsAppInstalled(context)) {
                        intent.setPackage("com.whatsapp");
                        if(analyticsTracker != null) {
                            analyticsTracker.logEvent(context, "After", "Share image", "Whatsapp");
                        }
                    }
                    break;
                case "fb":

                    // Four Facebook package names are tried in a fixed order, and the first
                    // installed one becomes the target. The branch runs only when
                    // isFacebookEnabled is true; otherwise the intent stays open.
                    String fbApp = "com.facebook.katana";
                    if(bibleHelper.isFacebookEnabled(context)) {
                        if(analyticsTracker != null) {
                            analyticsTracker.logEvent(context, "After", "Share image", "Facebook");

                        }
                        if (!bibleHelper.isAppInstalled(context, fbApp)) {
                            fbApp = "com.facebook.orca"; // Messenger
                            if (!bibleHelper.isAppInstalled(context, fbApp)) {
                                fbApp = "com.facebook.android";
                                if (!bibleHelper.isAppInstalled(context, fbApp)) {
                                    fbApp = "com.facebook.lite";// facebook lite package
                                    if (!bibleHelper.isAppInstalled(context, fbApp)) {
                                        // No Facebook app installed, leave the target open
                                        fbApp = null;
                                    }
                                }
                            }
                        }

                        // With none of the four installed, the intent stays open to all apps, as
                        // with the "all" key.
                        if (fbApp != null) {
                            intent.setPackage(fbApp);
                        }
                    }
                    break;

            }


        } catch (ActivityNotFoundException e) {
        }

        String chooserTitle = context.getResources().getString(R.string.qikjrgPerdic);

        Uri uri = null;
        // Checks whether any activity, or the chosen package, accepts image/jpeg. Only then is the
        // view captured and saved, so no bitmap is made when nothing can take it.
        boolean canShareImage = (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
        if (canShareImage) {
            uri = saveShareImage(view, sharePlaceStore);

            if (uri != null) {
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

        } else { // No app can take the image, just share text.
            // Changing only the type keeps the subject and text extras, so apps that take text
            // alone still receive the verse.
            intent.setType("text/plain");

        }
        try {
            // The chooser wraps the intent even when a package is set, and it is shown under the
            // string resource title.
            startActivity(Intent.createChooser(intent, chooserTitle));
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Captures view to a bitmap and stores it through the helper with the verse data and shareKey.
     * It returns the Uri to attach, or null, in which case shareImage sends no stream.
     */
    private Uri saveShareImage(View view, boolean sharePlaceStore) {
        Bitmap bitmap = bibleHelper.captureView(view);
        return bibleHelper.saveShareBitmap(context, bitmap, sharePlaceStore, verseReference, verseText, shareKey, "", true);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Delegates to onBackPressed so the up arrow follows the same "call" rule as the back key.
        onBackPressed();
        return true;
    }

    /**
     * Click handler for the action buttons, where each action answers to two view ids. The refresh
     * ids reset the default background and, for verses loaded from bibleDatabase, reload the verse.
     * The others share with a fixed app key or open BaalinMuitos.
     */
    public void asobrevReinad(View view) {
        final Animation animation;
        switch (view.getId()) {

        case R.id.bequidaAltur:
            case R.id.ufavoreGypta:
                // Uses a fresh getImageBackground choice but leaves backgroundId unchanged, so
                // saved state keeps the background set in onCreate.
                mainLayout.setBackground(bibleHelper.backgroundDrawable(context, bibleHelper.getImageBackground(context)));

                animation = AnimationUtils.loadAnimation(context, R.anim.gerac_bckqx);
                mainLayout.startAnimation(animation);
                // Only verses loaded from bibleDatabase are reloaded; verses passed in the intent or
                // saved state stay as they are.
                if(fromCall) {
                    // The new list is read by the same indices as in onCreate, and the guard only
                    // checks that the list is not empty.
                    verseList = bibleDatabase.loadVerses();
                    if (verseList.size() > 0) {
                        verseText = verseList.get(4);
                        bookName = verseList.get(3);
                        verseNumber = Integer.parseInt(verseList.get(0));
                        chapterNumber = Integer.parseInt(verseList.get(2));
                        bookId = Integer.parseInt(verseList.get(1));
                        chapterCount = bibleDatabase.getChapterCount(bookId);
                        shareKey = getPackageName() + "_" + bookId + "_" + chapterNumber + "_" + verseNumber;


                        // shareKey and verseReference are rebuilt so later shares and the image
                        // label use the new verse.
                        verseReference = bookName + " " + chapterNumber + ":" + verseNumber;
                        referenceTextView.setText(verseReference);

                        // Unlike the onCreate runnable, the text is set without quotes and the
                        // size is not recomputed.
                        verseTextView.setText(verseText);

                    }
                }

                break;
            case R.id.nberodaqPertur:
            case R.id.tistamVestido:
                // Buttons pass true for sharePlaceStore; the permission callbacks pass false for
                // the same four keys.
                shareImage(mainLayout, true, "all");
                break;
            case R.id.ydeitouDsxcg:
            case R.id.drecorreAparece:
                shareImage(mainLayout, true, "fb");
                break;
            case R.id.yporteirDirei:
            case R.id.oachadBroqu:
                shareImage(mainLayout, true, "wp");
                break;
            case R.id.kcidadesMulher:
            case R.id.cihmyCheia:
                shareImage(mainLayout, true, "ig");
                break;
            case R.id.prebanhBinui:
            case R.id.rrgwpsXjiug:
                 startActivity(new Intent(FareiMaravil.this, BaalinMuitos.class));
                break;
        }
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Request codes 12 to 15 map to "all", "fb", "wp" and "ig"; any other code logs and does
        // nothing.
        analyticsTracker.logEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode){
            case 12:
                // Granted and denied both share with sharePlaceStore false, so the share still
                // runs when permission is refused.
                shareImage(mainLayout, false, "all");
                break;
            case 13:
                shareImage(mainLayout, false, "fb");
                break;
            case 14:
                shareImage(mainLayout, false, "wp");

                break;
            case 15:
                shareImage(mainLayout, false, "ig");
                break;

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Mirrors onPermissionsGranted code for code, apart from the logged result.
        analyticsTracker.logEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode){
            case 12:
                shareImage(mainLayout, false, "all");
                break;
            case 13:
                shareImage(mainLayout, false, "fb");
                break;
            case 14:
                shareImage(mainLayout, false, "wp");

                break;
            case 15:
                shareImage(mainLayout, false, "ig");
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // The base class handles back first. A "call" source then turns call mode off and ends
        // every activity in the task, while any other source ends only this one.
        super.onBackPressed();
        if(sourceFrom != null && sourceFrom.equals("call")) {
            bibleHelper.setCallMode(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        int layoutId;
        // Lollipop and later get one layout. Older versions get another and set lowImage, which
        // later picks the low-resolution refresh image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutId = R.layout.justi_ncfzs;
        } else {
            layoutId = R.layout.aquilo_restan;
            lowImage = true;
        }
        setContentView(layoutId);
        
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        bibleHelper.setupWindow(context, getWindow());
        
        mainLayout = findViewById(R.id.oinvocMadur);

        bannerContainer = findViewById(R.id.ealtisUlceras);
        
        verseTextView = findViewById(R.id.wcereaEstatur);

        referenceTextView = findViewById(R.id.kconheciMulhe);
        TextView admobTextView = findViewById(R.id.vdevoramCanto);

        verseTextView.setText("");
        referenceTextView.setText("");
        admobTextView.setText("");
        // The AdMob text view ends up showing the package name.
        admobTextView.setText(""+context.getPackageName());

        // These defaults hold until the posted runnable measures the container.
        admobLayoutRes = R.layout.dorcas_babilo;
        nativeAdLayoutRes = R.layout.kuzpx_forta;

        if (actionBar != null) {

            actionBar.hide();
        }
        if(analyticsTracker != null) {
            analyticsTracker.logScreen(FareiMaravil.this, "After");
        }

        // Ads start only with a network, the "noBanner" flag off and the "isPurchased" flag off.
        boolean testPassed = preferences.getBoolean("isPurchased", false);
        boolean noBanner = preferences.getBoolean("noBanner", false);
        fontSize = preferences.getInt("fontSize", 0);
        OfertasPorta.counter = 0;

        // Provider 0 clears the container before starting at the Facebook native, 1 starts there
        // directly, 2 starts at the AdMob native, 3 at the web banner and 4 at the AdMob banner.
        // Other values start no ad.
        if(bibleHelper.isNetworkAvailable(context) && !noBanner && !testPassed) {
            // Pick the ad source to start the fallback chain with
            switch (bibleHelper.getAdProvider(context)) {
                case 0:
                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();
                    }
                    loadFacebookNative();
                    break;
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadBannerAd();
                    break;
            }
        }

        // Read before the branches because both the "call" path and the path with no extras or
        // state take the verse from it.
        verseList = bibleDatabase.loadVerses();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // "from" decides where the verse comes from, and "ref" is carried into saved state.
            sourceFrom = extras.getString("from");
            referrer = extras.getString("ref");

            if(sourceFrom != null && sourceFrom.equals("call")) {
                fromCall = true;

                // This branch checks only for a non-empty list, then reads indices 0 to 4.
                if(verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));

                    bookId = Integer.parseInt(verseList.get(1));
                    chapterCount = bibleDatabase.getChapterCount(bookId);

                    backgroundId = bibleHelper.getImageBackground(context);
                }
            } else {
                final ImageView imageView = findViewById(R.id.ufavoreGypta);
                final TextView textView = findViewById(R.id.bequidaAltur);

                int resource;
                // The refresh image and caption are set only for verses passed as extras, not for
                // the "call" path.
                if (lowImage) {
                    resource = R.drawable.ic_low_image;
                } else {
                    resource = R.drawable.tambem_terra;
                }

                imageView.setImageResource(resource);
                textView.setText(R.string.vegitoSubver);


                // Missing string extras come back null and missing int extras come back 0.
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");

                backgroundId = extras.getInt("imgBg");
            }

        } else if (savedInstanceState != null) {

            // Saved state is read only when the intent has no extras at all.
            verseText = savedInstanceState.getString("v_text");

            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");

            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");

        } else {
            // With neither extras nor saved state, the verse comes from bibleDatabase, which must
            // hold at least five entries here; get throws otherwise.
            fromCall = true;
            if(verseList.size() == 0) {
                verseList = bibleDatabase.loadVerses();
            }
            verseText = verseList.get(4);
            bookName = verseList.get(3);
            verseNumber = Integer.parseInt(verseList.get(0));
            chapterNumber = Integer.parseInt(verseList.get(2));

            bookId = Integer.parseInt(verseList.get(1));

            backgroundId = bibleHelper.getImageBackground(context);

            chapterCount = bibleDatabase.getChapterCount(bookId);

        }

        // The package, then bookId, chapter and verse, each after an underscore. Book 43,
        // chapter 3, verse 16 gives "<package>_43_3_16".
        shareKey = getPackageName() + "_" + bookId + "_" + chapterNumber + "_" + verseNumber;
        // The background and its animation are applied at once; the verse text waits for the
        // posted runnable.
        mainLayout.setBackground(bibleHelper.backgroundDrawable(context, backgroundId));
        Animation animation;
        animation = AnimationUtils.loadAnimation(context, R.anim.gerac_bckqx);
        mainLayout.startAnimation(animation);

        // A null verseText would be shown as the word null in quotes.
        final String quotedVerseText = "\"" + verseText + "\"";
        verseReference = bookName + " " + chapterNumber + ":" + verseNumber;
        // A provisional step that the posted runnable replaces before any text is drawn.
        textSizeStep = 15;


        // Assigning adRunnable here replaces any runnable stored by loadBannerAd above, so onPause
        // and onDestroy remove only this one.
        bannerContainer.post(adRunnable = new Runnable() {
            @Override
            public void run() {
                // Choose ad layouts and verse text size from the available height
                int height = bibleHelper.pxToDp(context, bannerContainer.getHeight());
                // Heights are compared in dp with upper bounds, and the first match wins. A 200 dp
                // container fails 150 and 190, matches 250, and gets step 16 with the matching ad
                // layouts.
                if (height <= 150) {
                    admobLayoutRes = R.layout.santi_vedes;
                    nativeAdLayoutRes = R.layout.claudi_acres;
                    textSizeStep = 10;
                } else if (height <= 190) {
                    admobLayoutRes = R.layout.dorcas_babilo;
                    nativeAdLayoutRes = R.layout.kuzpx_forta;
                    textSizeStep = 14;
                }
                else if (height <= 250) {
                    admobLayoutRes = R.layout.estrang_desati;
                    nativeAdLayoutRes = R.layout.cereai_grand;
                    textSizeStep = 16;
                }
                else if (height <= 350) {
                    admobLayoutRes = R.layout.outros_assim;
                    nativeAdLayoutRes = R.layout.novamen_aleivo;
                    textSizeStep = 18;
                }
                else if (height <= 450) {
                    admobLayoutRes = R.layout.morre_redor;
                    nativeAdLayoutRes = R.layout.balsam_retribu;
                    textSizeStep = 22;
                }
                else if (height <= 550){
                    admobLayoutRes = R.layout.morre_redor;
                    nativeAdLayoutRes = R.layout.balsam_retribu;
                    textSizeStep = 24;
                }
                else {
                    textSizeStep = 26;
                    admobLayoutRes = R.layout.morre_redor;
                    nativeAdLayoutRes = R.layout.balsam_retribu;
                }

                // The helper turns the step and the quoted text into an sp size.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, bibleHelper.scaledTextSize(textSizeStep, quotedVerseText));
                Animation animation;
                animation = AnimationUtils.loadAnimation(context, R.anim.gerac_bckqx);
                verseTextView.startAnimation(animation);
                verseTextView.setText(quotedVerseText);

                referenceTextView.setText(verseReference);

            }
        });

        // The verse and the reference open the same dialog with the same arguments.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bibleHelper.openVerseDialog(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        referenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bibleHelper.openVerseDialog(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each ad object and the WebView is released only if it was created.
        if(admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }

        // Mandatory null check before removing callbacks or will crash with NPE.
        if (bannerContainer != null) {
            if(adRunnable != null) {
                bannerContainer.removeCallbacks(adRunnable);
            }
        }
        if(bannerContainer != null) {
            bannerContainer.removeAllViews();
        }



        // The ad is destroyed and unregistered, and the field is cleared, so a late onAdLoaded
        // takes its null branch.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            // Unregister last ad
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }


        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }

        if (facebookListener != null) {
            facebookListener = null;
        }
        // The media views are released after the ad that used them.
        if(nativeAdIconView != null) {
            nativeAdIconView.destroy();
        }
        if(nativeAdMediaView != null) {
            nativeAdMediaView.destroy();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused only while a network is available; offline it keeps running.
        if(bibleHelper.isNetworkAvailable(context)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        if(admobBanner != null) {
            admobBanner.pause();
        }


        // A posted sizing runnable that has not yet run is dropped, so it cannot add views while
        // paused.
        if (bannerContainer != null) {
            if(adRunnable != null) {
                bannerContainer.removeCallbacks(adRunnable);
            }

        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {

        // The stored step becomes the digits after "1.", so 0 gives 1.0 and 2 gives 1.2. A
        // negative value gives text that parseFloat rejects with NumberFormatException.
        String fontScaleText = "1." + fontSize + "f";
        float fontScale = Float.parseFloat(fontScaleText);
        bibleHelper.applyFontScale(this, getResources().getConfiguration(), fontScale);

        if (admobBanner != null) {
            admobBanner.resume();
        }
        if(bibleHelper.isNetworkAvailable(context)) {
            if (webView != null) {
                webView.onResume();
            }
        }
        // The "ExtraData" preference is emptied each time the screen resumes.
        preferences.edit().putString("ExtraData", "").apply();




        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read back in onCreate. sourceFrom and fromCall are not saved, so a
        // restore from state leaves them unset.
        outState.putInt("ChapQuant", chapterCount);

        outState.putString("v_text", verseText);

        outState.putString("b_name", bookName);

        outState.putInt("v_number", verseNumber);

        outState.putInt("c_number", chapterNumber);

        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", referrer);

    }
    @Override
    public void onStart() {

        super.onStart();
    }
    @Override
    public void onStop() {

        super.onStop();

    }

}
