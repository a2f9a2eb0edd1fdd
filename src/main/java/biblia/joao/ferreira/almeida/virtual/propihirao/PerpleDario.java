/*
 * Shows one chapter of one book as a list of verses loaded through a CursorLoader, with
 * highlighting, favorites, notes, copying, sharing, navigation between chapters, text-to-speech
 * and an ad slot. onCreate reads book, chapter and target verse from the intent, builds a
 * ResultAdapter and starts loader 112. onLoadFinished swaps the cursor in, and most changes to
 * marks, favorites or display options restart that loader so rows are redrawn from fresh data. The
 * color picker passes its row data to baproveZebadi through SharedPreferences keys. Speech uses
 * one static TextToSpeech engine, and ads run as a waterfall that ends in a WebView banner after
 * six attempts.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapter.ResultAdapter;
import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.BaseActivity;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.common.DailyVerseReceiver;
import biblia.joao.ferreira.almeida.virtual.common.PrataAjudan;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialog.ChapterPicker;
import dialog.FontSettings;
import dialog.NoteStore;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import util.SwipeListener;
import util.TextLinks;

public class PerpleDario extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * One engine shared by every instance of this screen. A soft reference can be cleared by the
     * garbage collector under memory pressure, so each use checks both the reference and get() for
     * null. stopAndReleaseTts sets it back to null after shutdown.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    private Menu optionsMenu;
    private RelativeLayout loaderLayout;
    private LinearLayout controlsLayout;
    private LinearLayout adContainer;
    private LinearLayout nativeBannerView;
    private BottomSheetDialog bottomSheet;
    /**
     * Holder of the row most recently drawn by getView; onDestroy drops it.
     */
    private ResultAdapter.ViewHolder viewHolder;
    private ViewGroup snackbarParent;
    private ListView listView;
    private ProgressDialog progressBarDialog;
    private ResultAdapter adapter;
    private Dialog exitDialog;
    private TextView titleView;
    private TextView emptyView;
    private NativeBannerAd nativeBannerAd;
    private ImageView soundButton;
    private NativeAdLayout adLayout;
    private ImageView commentsButton;
    private NativeAd nativeAd;
    private ImageView notesButton;
    private AdView adView;
    private ImageView numbersButton;
    private WebView webView;
    /**
     * Book id from the "Book" extra. It is compared with 1 and with bookTotal to decide whether
     * previous and next chapters exist, and it is passed to the loader in its sort-order slot.
     */
    private int bookId;
    private UtteranceProgressListener utteranceListener;
    /**
     * 1-based chapter shown, from the "Chap" extra; passed to the loader in its selection slot.
     */
    private int chapterNumber;
    private Cursor cursor;
    /**
     * Number of chapters in the current book, from "ChapQuant"; navigateChapter crosses into the
     * next book when chapterNumber equals it.
     */
    private int chapterCount;
    /**
     * Book order from getBookOrder, used instead of bookId for the title, comment and note lookups
     * in getView and in speech.
     */
    private int bookIndex;
    /**
     * Target verse from the "Ver" extra, 0 when the extra is missing. It is scrolled to once on
     * the first load and drawn with its own background.
     */
    private int verse;
    /**
     * 1 when the screen was opened from the daily verse, which saves the chapter as last read,
     * cancels the notification and highlights the verse with the accent color. Any nonzero value
     * also makes chapter navigation finish this screen.
     */
    private int dailyMode;
    /**
     * Runnable posted by onNewIntent; kept so onPause and onDestroy can remove it before it runs.
     */
    private Runnable notifyPurchase;
    /**
     * Cursor row where chapter reading resumes; at 0 the book and chapter header is spoken first.
     */
    private int ttsIndex;
    private int bookTotal;
    /**
     * Row count of the cursor last read aloud, compared with ttsIndex in onDone.
     */
    private int cursorCount;
    private int accentColor;
    private int backgroundColor;
    private int highlightTextColor;
    private int textColor;
    private int noteTextColor;
    private int imageBackground;
    /**
     * AppCompatDelegate night mode stored under "modType"; also chooses the night colors of marked
     * rows.
     */
    private int modType;
    /**
     * Digits appended to "1." in onResume to build the font scale, so 2 gives 1.2.
     */
    private int fontSize;
    private String bookName;
    private String audioLang;
    private String audioVoices;
    /**
     * "Ver" when this screen was opened by chapter navigation; only then may onResume ask for a
     * rating.
     */
    private String referer;
    /**
     * Set after a successful onInit and cleared on engine errors. It decides whether a listen
     * request speaks at once or goes through startTts first.
     */
    private boolean ttsReady;
    /**
     * True while the search action view is expanded or a query is active; speakChapter and
     * speakVerse refuse to read then.
     */
    private boolean searchActive;
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    /**
     * These three flags record that a dialog singleton was opened, so its release is called later
     * on pause, stop or destroy.
     */
    private boolean fontOpened;
    private boolean notesOpened;
    private boolean chaptersOpened;
    private boolean purchased;
    /**
     * Set on an orientation change, a restart or a new intent; while set, onResume skips the
     * rating prompt.
     */
    private boolean needsRefresh;
    /**
     * Set when the banner WebView reports a load error and cleared when a page starts; read when
     * the page finishes to hide the view.
     */
    private boolean webError;
    private AppCompatActivity activity;
    /**
     * Speech rate and pitch computed in startTts from preference values in tenths.
     */
    private double speechRate;
    private double pitch;
    private NativeAdView nativeAdView;
    /**
     * Counts failed or skipped ad providers, starting at 1. Each ad method serves only while this
     * is at most 6, and beyond that it falls back to the WebView banner.
     */
    private int adAttempts = 1;
    /**
     * Cursor columns bound by the adapter, in the same order as toViewIds: the verse number column
     * to the first view, the text column to the second.
     */
    private final String[] fromColumns = {"numero", "texto"};
    private final int[] toViewIds = {R.id.zlitoraBabilon, R.id.zfornaJudeu};
    /**
     * Posts the delayed message of onNewIntent on the main thread.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Installed on the list in onCreate; both callbacks do nothing.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Handler bound to the looper of the thread that constructs it, here the main thread during
     * field initialization.
     */
    private static class WeakHandler extends Handler {
        public WeakHandler(PerpleDario activity) {
            new WeakReference<>(activity);
        }
    }

    /**
     * AdMob banner step of the ad waterfall. While adAttempts is at most 6 and AdMob is enabled
     * with a container present, it adds an AdView sized by getAdSize and requests an ad, attaching
     * the last known location when one exists. If AdMob is off it passes straight to the Facebook
     * banner without counting an attempt. Past six attempts it loads the WebView banner instead.
     */
    private void showAdmobBanner() {
        if (adAttempts <= 6) {
            if ((OfertasPorta.admobEnabled) && adContainer != null) {
                adView = new AdView(context);
                adView.setAdSize(bibleHelper.getAdSize(context, activity));
                adView.setAdUnitId(getString(R.string.bnuiymSabemo));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequest = new AdRequest.Builder();
                Location location = OfertasPorta.lastLocation;
                if (location != null) {
                    adRequest.setLocation(location);
                }
                adContainer.addView(adView);
                adView.loadAd(adRequest.build());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        analyticsTracker.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analyticsTracker.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    // Failure removes the empty AdView, counts one attempt and moves on to the
                    // Facebook banner. Traced from attempt 1 with every provider failing: Facebook
                    // 1 to 2, native 2 to 3, banner 3 to 4, Facebook 4 to 5, native 5 to 6, banner
                    // 6 to 7. Then showFacebookBanner sees 7 and loads the WebView banner.
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        adContainer.removeView(adView);
                        analyticsTracker.logEvent(context, "Admob", "Banner", "Error: " + error);
                        incrementAdAttempts();
                        showFacebookBanner();
                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
            } else {
                showFacebookBanner();
            }
        } else {
            //try WebView banner
            showWebBanner();
        }
    }

    /**
     * Last step of the ad waterfall. With network available and the WebView present in the layout,
     * it makes the view visible and loads a page named after the package, built as the base URL
     * plus "a/" plus the package name plus ".banner.html". Hardware layers are used from KitKat on
     * and software layers below it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showWebBanner() {
        if (bibleHelper.isNetworkAvailable(this)) {
            webView = findViewById(R.id.vlavatoPorei);
            if (webView != null) {

                final String bannerPage = this.getPackageName() + ".banner.html";

                webView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are enabled for this WebView from Lollipop on, where the
                    // setting exists per view.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

                }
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
                    public void onPageFinished(WebView view, String url) {

                        // onPageStarted clears the flag and onReceivedError sets it, so a page is
                        // hidden at its end only when an error arrived during its own load.
                        if (webError)
                            webView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                        webError = false;

                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Web and market links leave the WebView through openUrl, so a tapped ad
                        // opens outside the app. The banner page itself, any URL ending in
                        // ".banner.html", and links with other schemes keep loading inside the
                        // view.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))
                                && !url.endsWith(".banner.html")) {
                            bibleHelper.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        webError = true;
                    }
                });

                // The base URL comes from a string resource, so the banner host can change without
                // touching this code.
                String baseUrl = getResources().getString(R.string.vcomecarRoupa);
                webView.loadUrl(baseUrl + "a/" + bannerPage);

            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like back, including stopping speech and counting toward
        // the exit dialog.
        onBackPressed();
        return true;
    }

    /**
     * Wraps an utterance id in the parameter map used by the older speak and playSilence calls.
     * The listener in startTts tells chapter, verse, header and silence items apart by these ids.
     */
    private HashMap<String, String> buildUtteranceParams(String utteranceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

        return params;
    }

    /**
     * Click handler for the color picker sheet and its actions. It first closes the sheet, then
     * reads back the row that showColorPicker saved: database row id, verse text, verse number,
     * list position and the row's color before marking. Each color button asks setMark to store
     * that color. On true the row animates from its prior color to the new one over 300 ms and a
     * message is shown; on false it animates the other way. Other buttons add or remove a
     * favorite, open the note, copy, share or open the image screen.
     */
    public void baproveZebadi(View view) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Defaults are used when the keys are missing: row id "1", empty text, verse "1", position
        // 0 and the page background as prior color.
        String idColor = preferences.getString("ver_id_color", "1");
        String vText = preferences.getString("ver_text", "");
        String vNumber = preferences.getString("qanimaiBrechaber", "1");
        int position = preferences.getInt("ver_position_color", 0);
        int priorColor = preferences.getInt("ver_prior_color", backgroundColor);

        // The row view is looked up from the saved list position, because only preferences carry
        // data from showColorPicker into this handler.
        View v = bibleHelper.getViewByPosition(position, listView);

        // The share text is built before the branch is known, although only the share button sends
        // it.
        String shareMsg = bibleHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), vNumber, vText);

        int id = view.getId();
        // Each color branch pairs a color id for the database with the same name for the on-screen
        // color, so the stored mark and the drawn background come from one name.
        if (id == R.id.gray) {
            if (bibleDatabase.setMark(idColor, bibleHelper.getColorIdByName("SoftGray"))) {
                bibleHelper.animateBackground(context, v, priorColor, bibleHelper.getColorByName(context, "SoftGray"), 300, dailyMode);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, v, bibleHelper.getColorByName(context, "SoftGray"), priorColor, 300, dailyMode);
            }
        } else if (id == R.id.blue) {
            if (bibleDatabase.setMark(idColor, bibleHelper.getColorIdByName("SoftBlue"))) {
                bibleHelper.animateBackground(context, v, priorColor, bibleHelper.getColorByName(context, "SoftBlue"), 300, dailyMode);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, v, bibleHelper.getColorByName(context, "SoftBlue"), priorColor, 300, dailyMode);
            }
        } else if (id == R.id.pink) {
            if (bibleDatabase.setMark(idColor, bibleHelper.getColorIdByName("SoftPink"))) {
                bibleHelper.animateBackground(context, v, priorColor, bibleHelper.getColorByName(context, "SoftPink"), 300, dailyMode);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, v, bibleHelper.getColorByName(context, "SoftPink"), priorColor, 300, dailyMode);
            }
        } else if (id == R.id.skyblue) {
            if (bibleDatabase.setMark(idColor, bibleHelper.getColorIdByName("SoftSkyblue"))) {
                bibleHelper.animateBackground(context, v, priorColor, bibleHelper.getColorByName(context, "SoftSkyblue"), 300, dailyMode);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, v, bibleHelper.getColorByName(context, "SoftSkyblue"), priorColor, 300, dailyMode);
            }
        } else if (id == R.id.marineblue) {
            if (bibleDatabase.setMark(idColor, bibleHelper.getColorIdByName("SoftMarineblue"))) {
                bibleHelper.animateBackground(context, v, priorColor, bibleHelper.getColorByName(context, "SoftMarineblue"), 300, dailyMode);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, v, bibleHelper.getColorByName(context, "SoftMarineblue"), priorColor, 300, dailyMode);
            }
        } else if (id == R.id.yellow) {
            if (bibleDatabase.setMark(idColor, bibleHelper.getColorIdByName("SoftYellow"))) {
                bibleHelper.animateBackground(context, v, priorColor, bibleHelper.getColorByName(context, "SoftYellow"), 300, dailyMode);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, v, bibleHelper.getColorByName(context, "SoftYellow"), priorColor, 300, dailyMode);
            }
        } else if (id == R.id.orange) {
            if (bibleDatabase.setMark(idColor, bibleHelper.getColorIdByName("SoftOrange"))) {
                bibleHelper.animateBackground(context, v, priorColor, bibleHelper.getColorByName(context, "SoftOrange"), 300, dailyMode);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, v, bibleHelper.getColorByName(context, "SoftOrange"), priorColor, 300, dailyMode);
            }
        } else if (id == R.id.violet) {
            if (bibleDatabase.setMark(idColor, bibleHelper.getColorIdByName("SoftViolet"))) {
                bibleHelper.animateBackground(context, v, priorColor, bibleHelper.getColorByName(context, "SoftViolet"), 300, dailyMode);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, v, bibleHelper.getColorByName(context, "SoftViolet"), priorColor, 300, dailyMode);
            }
        } else if (id == R.id.green) {
            if (bibleDatabase.setMark(idColor, bibleHelper.getColorIdByName("SoftGreen"))) {
                bibleHelper.animateBackground(context, v, priorColor, bibleHelper.getColorByName(context, "SoftGreen"), 300, dailyMode);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, v, bibleHelper.getColorByName(context, "SoftGreen"), priorColor, 300, dailyMode);
            }
        } else if (id == R.id.brown) {
            if (bibleDatabase.setMark(idColor, bibleHelper.getColorIdByName("SoftBrown"))) {
                bibleHelper.animateBackground(context, v, priorColor, bibleHelper.getColorByName(context, "SoftBrown"), 300, dailyMode);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, v, bibleHelper.getColorByName(context, "SoftBrown"), priorColor, 300, dailyMode);
            }
        } else if (id == R.id.xlavradDeixaio || id == R.id.txt_favorites) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            // The two messages depend only on what toggleFavorite returns for this row id.
            if (!bibleDatabase.toggleFavorite(idColor)) {
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.icorrerFyhgk)), "SHORT", 1);
            } else {
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.iprospeEdifiq)), "SHORT", 1);
            }
        } else if (id == R.id.ucsgtCantai || id == R.id.txt_note) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Bottom menu", "Notes");
            // The note is keyed by the row id parsed from the stored string, so ver_id_color must
            // hold a plain integer. The flag makes onDestroy release the note dialog.
            NoteStore.INSTANCE.openNote(context, Integer.parseInt(idColor), 0);
            notesOpened = true;
        } else if (id == R.id.ycabiamGeneal || id == R.id.txt_copy) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Menu", "Copy");
            // This copies only the raw verse text, without the reference; the clipboard label is
            // the app name.
            ClipboardManager clipboard = (ClipboardManager)
                    this.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                String appName = String.valueOf(getResources().getText(R.string.app_name));
                ClipData clip = ClipData.newPlainText(appName, vText);
                clipboard.setPrimaryClip(clip);
                bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
            }
        } else if (id == R.id.tistamVestido || id == R.id.nberodaqPertur) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Menu", "Share");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pandavamServid));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            shareIntent.setType("text/plain");
            String chooserTitle = getResources().getString(R.string.qikjrgPerdic);
            Intent share = Intent.createChooser(shareIntent, chooserTitle);
            startActivity(share);
        } else if (id == R.id.twokdiSanta || id == R.id.txt_img) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Menu", "Share as img");
            // FareiMaravil receives everything it needs to draw the verse, including the
            // background chosen in onCreate. The action is set to the current time, so each intent
            // differs from the previous one.
            Intent intent = new Intent(context, FareiMaravil.class);
            intent.putExtra("ChapQuant", chapterCount);
            intent.putExtra("v_text", vText);
            intent.putExtra("b_name", bookName);
            intent.putExtra("v_number", Integer.parseInt(vNumber));
            intent.putExtra("c_number", chapterNumber);
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", imageBackground);
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }
        // Whatever was clicked, the loader is restarted so rows are redrawn with the new mark or
        // favorite state from the database.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    private void incrementAdAttempts() {
        adAttempts++;
    }

    /**
     * Every back press stops and releases speech and adds one to a shared counter. Below 10 it is
     * an ordinary back. At 10 or more an exit dialog appears: yes ends the task, more opens a link
     * from resources and then ends it, and no performs the normal back. Each button resets the
     * counter to 0, but cancelling the dialog leaves it at 10 or more, so the next back shows the
     * dialog again.
     */
    @Override
    public void onBackPressed() {
        stopAndReleaseTts();
        OfertasPorta.backCount++;
        if (OfertasPorta.backCount >= 10) {
            // A new dialog is created on each qualifying press, and the field keeps the latest one
            // for onDestroy to dismiss.
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.esmagad_permite, null);
            Button yesButton = layout.findViewById(R.id.yes);
            Button moreButton = layout.findViewById(R.id.more);
            Button noButton = layout.findViewById(R.id.no);
            exitDialog.setContentView(layout);
            // The dialog is shown only while the activity is alive; the button listeners are
            // attached either way.
            if (activity != null && !activity.isFinishing()) {
                exitDialog.show();
            }
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    OfertasPorta.backCount = 0;
                    // resumed and the app-active flag are cleared before finishAffinity closes
                    // this activity and those below it with the same affinity.
                    OfertasPorta.resumed = false;
                    bibleHelper.setAppActive(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    OfertasPorta.backCount = 0;
                    if (analyticsTracker != null)
                        analyticsTracker.logEvent(context, "Exit menu", "Button", "More");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.ainvoqueJecoli)));
                    startActivity(intent);
                    bibleHelper.setAppActive(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OfertasPorta.backCount = 0;
                    exitDialog.dismiss();
                    // super is called directly so that this press is not counted again by this
                    // class's own onBackPressed.
                    PerpleDario.super.onBackPressed();
                }
            });
        } else
            super.onBackPressed();
    }

    /**
     * Builds the screen: an action bar with a tappable title, the ad slot, theme colors, intent
     * extras, the list with a progress spinner, the adapter and every control listener. The verses
     * arrive later through loader 112.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.odeiam_israe);
        // The last orientation lives in a static field shared by every instance. The first screen
        // only records it; a later screen whose orientation differs sets needsRefresh and records
        // the new value. Portrait then landscape: 1 is stored, then 2 differs, so needsRefresh
        // becomes true.
        int orientation = getResources().getConfiguration().orientation;
        if (OfertasPorta.lastOrientation != 0) {
            if (OfertasPorta.lastOrientation != orientation) {
                needsRefresh = true;
                OfertasPorta.lastOrientation = orientation;
            }
        } else {
            OfertasPorta.lastOrientation = orientation;
        }

        activity = this;

        ActionBar actionBar = getSupportActionBar();
        bibleHelper.setupWindow(context, getWindow());
        bibleHelper.init(context.getApplicationContext());
        bibleHelper.startServices(context.getApplicationContext());

        snackbarParent = findViewById(android.R.id.content);
        controlsLayout = findViewById(R.id.evasosBqysr);
        adContainer = findViewById(R.id.blibacoConvid);
        emptyView = findViewById(android.R.id.empty);

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            View customNav = inflater.inflate(R.layout.injust_etern, null);
            titleView = customNav.findViewById(R.id.fuzdsbPassas);

            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Display options persist in preferences; comments, notes and numbers default to shown,
        // and bookTotal, the id of the last book, defaults to 0.
        fontSize = preferences.getInt("fontSize",0);
        bookTotal = preferences.getInt("bookTotal",0);
        showComments = preferences.getBoolean("showComments", true);
        showNotes = preferences.getBoolean("showNotes", true);
        showNumbers = preferences.getBoolean("showNumbers", true);
        boolean noBanner = preferences.getBoolean("noBanner", false);
        modType = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        purchased = preferences.getBoolean("isPurchased", false);

        OfertasPorta.launchCount++;
        OfertasPorta.verseFormat = preferences.getString("umeditaFerroes","DEFAULT");

        if(analyticsTracker != null)
          analyticsTracker.logScreen(this, "Verses");

        LinearLayout contentLayout = findViewById(R.id.contenido);

        // Ads are requested only with network, without the noBanner preference and without a
        // purchase. The provider number picks the first step of the waterfall; 0 empties and hides
        // the container and clears the content padding.
        if (bibleHelper.isNetworkAvailable(context) && !noBanner && !purchased) {
            int format = bibleHelper.getAdProvider(this);
            switch (format) {
                case 1:
                    // show facebook native banner
                    showFacebookBanner();
                    break;
                case 2:
                    // show admob native
                    loadNativeAd();
                    break;
                case 3:
                    // show WebView banner
                    showWebBanner();
                    break;
                case 4:
                    // show admob normal
                    showAdmobBanner();
                    break;
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        contentLayout.setPadding(0, 0, 0, 0);
                    }
                    break;
            }
        }

        // This repeats the hiding outside the network check, so a purchase or noBanner hides the
        // slot even when offline.
        if (noBanner || purchased) {
            adContainer.setVisibility(View.GONE);
            contentLayout.setPadding(0, 0, 0, 0);
        }

        // get theme Colors
        backgroundColor = getResources().getColor(R.color.tayqnvCobicar);
        textColor = getResources().getColor(R.color.dbeberemAcoites);
        accentColor = getResources().getColor(R.color.kyqabvPavoes);
        highlightTextColor = getResources().getColor(R.color.kquerubeAcabad);
        noteTextColor = getResources().getColor(R.color.usaiuQvzbo);

        // The stored night mode is applied on every creation, so a change saved by the night menu
        // item survives recreate().
        AppCompatDelegate.setDefaultNightMode(modType);

        // Missing extras read as 0 or null; a screen opened without "Ver" has verse 0 and skips
        // the initial scroll.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verse = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyMode = extras.getInt("Daily");
            referer = extras.getString("Referer");
            // The last read chapter is stored per book name, so the key is "last" followed by the
            // name, holding the chapter as a string, together with the book id under lastBook.
            if (dailyMode == 1) {
                // save last read chapter in preferences
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();
                // reset notification
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(DailyVerseReceiver.NOTIFICATION_ID);
                }
            }
        }
        // The list uses single choice, a custom selector and text filtering, which lets the
        // adapter's filter run for search queries.
        listView = findViewById(android.R.id.list);

        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.ydespojoAlguns);

        // Layout to show loader
        loaderLayout = new RelativeLayout(context);
        // The overlay covers the content root with a 100 by 100 centered spinner until
        // onLoadFinished hides it. The same ProgressBar is also registered as the list's empty
        // view.
        loaderLayout.setBackgroundColor(getResources().getColor(R.color.tayqnvCobicar));

        // Creates a ProgressBar and sets it as the empty view
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // Until the adapter has rows, the list shows this spinner instead of an empty area.
        listView.setEmptyView(progressBar);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loaderLayout.addView(progressBar, params);
        snackbarParent.addView(loaderLayout);

        // Loader 112 is the only loader here; every restartLoader call in this class reuses that
        // id, so onCreateLoader rebuilds the query with the current book and chapter.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();

        // The action-bar title shows book name and chapter, for example "Book 3"; tapping it later
        // opens the chapter picker.
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // create the adapter; the cursor is set when the loader finishes
        bookIndex = bibleDatabase.getBookOrder(bookId);
        // bookIndex has to be set before rows are drawn, because getView uses it for the title,
        // comment and note lookups.
        adapter = createAdapter(showComments, showNotes, showNumbers);

        listView.setAdapter(adapter);

        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PerpleDario.this, BaalinMuitos.class);
                startActivity(intent);
            }
        });
        // The previous arrow is dimmed only at book 1 chapter 1 and the next arrow only in the
        // last chapter of book bookTotal. Both stay clickable, and navigateChapter does nothing at
        // those ends.
        ImageView prevButton = findViewById(R.id.prev);
        ImageView nextButton = findViewById(R.id.next);
        //check if first item
        if (bookId == 1 && chapterNumber == 1)
            prevButton.setColorFilter(getResources().getColor(R.color.gissoClamei));
        else
            prevButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
        //check if last item
        if (bookId == bookTotal && chapterNumber == chapterCount)
            nextButton.setColorFilter(getResources().getColor(R.color.gissoClamei));
        else
            nextButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });

        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
        // One button toggles speech. If the engine is speaking it stops and the button returns to
        // the idle tint; otherwise it reads the chapter, creating the engine first through
        // startTts when it is not ready.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
                } else {
                    if (ttsReady) {
                        speakChapter(adapter.getCursor());
                    } else {
                        startTts(1, "", "");
                    }
                }
            }
        });
        final ImageView fontButton = findViewById(R.id.text);
        fontButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analyticsTracker != null)
                    analyticsTracker.logEvent(context, "Chapter", "Click", "Font");
                // The font dialog receives the full position of this screen, including verse and
                // daily mode; the flag makes onStop and onDestroy release it.
                FontSettings.INSTANCE.show(context, verse, bookId, chapterNumber,chapterCount, bookName, dailyMode);
                fontOpened = true;
            }
        });
        commentsButton = findViewById(R.id.comments);
        // A resource string equal to "0" turns the comments feature off for these resources and
        // hides the button; the same check hides the copy-commentary item of the context menu.
        if (getResources().getString(R.string.jtrasborCativei).equals("0"))
            commentsButton.setVisibility(View.GONE);
        else {
            commentsButton.setColorFilter(showComments ? getResources().getColor(R.color.kyqabvPavoes) : getResources().getColor(R.color.bzeruiaHipoc));
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(1);
                }
            });
        }
        notesButton = findViewById(R.id.notes);
        if (getResources().getString(R.string.kminhaCosola).equals("0"))
            notesButton.setVisibility(View.GONE);
        else {
            notesButton.setColorFilter(showNotes ? getResources().getColor(R.color.kyqabvPavoes) : getResources().getColor(R.color.bzeruiaHipoc));
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(2);
                }
            });
        }
        numbersButton = findViewById(R.id.numbers);
        // The numbers button has no resource switch and is always shown, tinted by the current
        // option.
        numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.kyqabvPavoes) : getResources().getColor(R.color.bzeruiaHipoc));
        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOption(3);
            }
        });

        registerForContextMenu(listView);
        // Tapping a verse toggles its highlight. An unmarked row, whose "mark" is "0", opens the
        // color picker with the row's current background. A marked row is cleared with setMark(id,
        // 0) and faded back to the page background over 300 ms. The cast to ColorDrawable relies
        // on getView setting the background with setBackgroundColor.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The adapter's item at a position is its cursor moved to that row, so the mark
                // read below belongs to the tapped verse; the cursor is also kept in the field.
                cursor = (Cursor) adapter.getItem(position);
                if (cursor != null) {
                    ResultAdapter.ViewHolder holder = (ResultAdapter.ViewHolder) view.getTag();
                    String vText = String.valueOf(holder.text.getText());
                    String vNumber = String.valueOf(holder.number.getText());
                    String idColor = String.valueOf(id);
                    String vMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                    // The current background becomes the start color of the animation, so a daily
                    // or target-verse highlight fades correctly too.
                    int priorColor = ((ColorDrawable) view.getBackground()).getColor();
                    if (vMark.equals("0")) {
                        showColorPicker(idColor, position, priorColor, vNumber, vText);
                    } else {
                        bibleDatabase.setMark(idColor, 0);
                        bibleHelper.animateBackground(context, view, priorColor, backgroundColor, 300, dailyMode);
                        bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.wtecelaPenetr)), "SHORT", 3);
                    }
                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, PerpleDario.this);
                }
            }
        });

        // The adapter's filter runs this query. An empty constraint keeps the current cursor, one
        // character reloads the whole chapter, and two or more search within the chapter. Typing
        // "l" shows every verse; typing "lo" shows only matching ones.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {

                    return adapter.getCursor();
                }

                if (constraint.length() > 1) {
                    return bibleDatabase.searchVerses(bookId, chapterNumber, constraint.toString());
                } else {
                    return bibleDatabase.getVerses(bookId, chapterNumber);
                }

            }
        });
        // Tapping the title opens the chapter picker for this book; the flag makes pause and
        // destroy release it.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterPicker.INSTANCE.open(context, bookId, chapterCount, bookName);
                chaptersOpened = true;
            }
        });
        // Swiping right goes to the previous chapter and left to the next; the same listener shows
        // and hides the bottom controls when SwipeListener calls those methods.
        listView.setOnTouchListener(new SwipeListener(context) {
            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void showControls() {
                controlsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideControls() {
                controlsLayout.setVisibility(View.GONE);
            }
        });
        // The image background is chosen once per screen and reused by every share-as-image
        // request.
        imageBackground = bibleHelper.getImageBackground(context);
    }

    /**
     * Adjusts the long-press menu to the row. It reads the comment and note text from the row's
     * view holder and the row id from the menu info, then hides, renames or adds items so the menu
     * matches that verse's current state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.coisa_entres, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem copy = menu.findItem(R.id.copycom);
        MenuItem note = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout row = (LinearLayout) info.targetView;
        ResultAdapter.ViewHolder holder = (ResultAdapter.ViewHolder) row.getTag();
        String commentText = String.valueOf(holder.comment.getText());
        String idColor = String.valueOf(info.id);
        String noteText = String.valueOf(holder.note.getText());
        // check if comments are enabled
        if (getResources().getString(R.string.jtrasborCativei).equals("0"))
            copy.setVisible(false);
        // Copy-commentary also hides when the row has no comment or its text equals the text of
        // R.string.ziniquiInteira.
        if (commentText.equals("") || commentText.contentEquals(context.getResources().getText(R.string.ziniquiInteira)))
            copy.setVisible(false);
        if (getResources().getString(R.string.kminhaCosola).equals("0"))
            note.setVisible(false);
        else {
            // A note that is not empty and differs from the text of R.string.zpqhozFortal renames
            // the note item and adds item 7777, which copies the note.
            if (!noteText.equals("") && !noteText.contentEquals(context.getResources().getText(R.string.zpqhozFortal))) {
                note.setTitle(getResources().getText(R.string.aalcancaJhoz));
                menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.xsucediEftsh));
            }
        }
        whats.setVisible(bibleHelper.isWhatsAppInstalled(context));
        if (bibleDatabase.isFavorite(idColor)) {
            fav.setTitle(getResources().getText(R.string.hacharJctko));
        }
        // Any background other than backgroundColor, including a highlight color, selects the
        // second mark title.
        int rowColor = ((ColorDrawable) row.getBackground()).getColor();
        mark.setTitle(rowColor == backgroundColor ? getResources().getText(R.string.yberseAlguem)
                : getResources().getText(R.string.ycobreGarfos));
    }

    /**
     * Handles a long-press choice for the row in info. It reads number, text, comment and note
     * from the row's view holder, builds share texts in three variants and dispatches on the item
     * id. Favorite and mark restart the loader; copy, share, speech and the other screens do not.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        cursor = adapter.getCursor();
        if (cursor.getCount() != 0) {
            if (cursor == null) {

                return super.onContextItemSelected(item);
            } else {
                LinearLayout row = (LinearLayout) info.targetView;
                ResultAdapter.ViewHolder holder = (ResultAdapter.ViewHolder) row.getTag();
                String idColor = String.valueOf(info.id);

                String dataVerseNumber = String.valueOf(holder.number.getText());
                String dataVerseText = String.valueOf(holder.text.getText());
                String dataCommentText = String.valueOf(holder.comment.getText());
                String dataNoteText = String.valueOf(holder.note.getText());

                // The three variants differ only in their first argument, one each for Facebook,
                // other apps and WhatsApp; buildShareText decides the format.
                String msgFB = bibleHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), dataVerseNumber, dataVerseText);
                String msgOther = bibleHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), dataVerseNumber, dataVerseText);
                String msgWA = bibleHelper.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), dataVerseNumber, dataVerseText);
                int id = item.getItemId();
                if (id == R.id.fav) {
                    if (analyticsTracker != null)
                        analyticsTracker.logEvent(context, "Chapter", "Menu", "Favorites");
                    if (bibleDatabase.toggleFavorite(idColor)) {
                        bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.iprospeEdifiq)), "SHORT", 1);
                    } else {
                        bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.icorrerFyhgk)), "SHORT", 1);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                } else if (id == R.id.mark) {
                    if (analyticsTracker != null)
                        analyticsTracker.logEvent(context, "Chapter", "Menu", "Mark");
                    int priorColor = ((ColorDrawable) row.getBackground()).getColor();
                    // The mark is read from the adapter's cursor moved to the pressed position,
                    // because the view holder shows text but not the mark.
                    cursor.moveToPosition(position);
                    String vMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                    if (vMark.equals("0")) {
                        showColorPicker(idColor, position, priorColor, dataVerseNumber, dataVerseText);
                    } else {
                        bibleDatabase.setMark(idColor, 0);
                        bibleHelper.animateBackground(context, row, priorColor, backgroundColor, 300, 0);
                        bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.wtecelaPenetr)), "SHORT", 3);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                } else if (id == R.id.listen) {
                    if (analyticsTracker != null)
                        analyticsTracker.logEvent(context, "Chapter", "Menu", "Listen");
                    // Speech toggles as with the sound button, but here one verse is read, or
                    // startTts is called with option 2 to read it once the engine is ready.
                    if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                        ttsRef.get().stop();
                        soundButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
                    } else {
                        if (ttsReady) {
                            speakVerse(dataVerseText, dataVerseNumber);
                        } else {
                            startTts(2, dataVerseText, dataVerseNumber);
                        }
                    }
                    return true;
                } else if (id == R.id.note) {
                    if (analyticsTracker != null)
                        analyticsTracker.logEvent(context, "Chapter", "Menu", "Notes");
                    NoteStore.INSTANCE.openNote(context, Integer.parseInt(idColor), 0);
                    notesOpened = true;
                    return true;
                } else if (id == 7777) {
                    // 7777 is the copy-note item that onCreateContextMenu adds only when the row
                    // has a real note.
                    String appName = String.valueOf(getResources().getText(R.string.app_name));
                    ClipboardManager clipboard = (ClipboardManager)
                            this.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(appName, dataNoteText);
                        clipboard.setPrimaryClip(clip);
                        bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
                    }
                    return true;
                } else if (id == R.id.whats) {
                    // Sending straight to the WhatsApp package can still fail to find an activity;
                    // that exception is ignored and the item counts as handled.
                    if (bibleHelper.isWhatsAppInstalled(context)) {
                        try {
                            if (analyticsTracker != null)
                                analyticsTracker.logEvent(context, "Chapter", "Menu", "Whatsapp");
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, msgWA);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException ignored) {

                        }
                    }
                    return true;
                } else if (id == R.id.share) {
                    if (analyticsTracker != null)
                        analyticsTracker.logEvent(context, "Chapter", "Menu", "Share");
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pandavamServid));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, msgOther);
                    shareIntent.setType("text/plain");
                    String chooserTitle = getResources().getString(R.string.qikjrgPerdic);
                    Intent share = Intent.createChooser(shareIntent, chooserTitle);
                    startActivity(share);
                    return true;
                } else if (id == R.id.face) {
                    if (analyticsTracker != null)
                        analyticsTracker.logEvent(context, "Chapter", "Menu", "Facebook");
                    // The Facebook dialog shares a store link for this package with the verse as
                    // the quote; the referrer value is URL-encoded so it travels as a single query
                    // parameter.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(msgFB)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();
                    ShareDialog shareDialog = new ShareDialog(this);
                    shareDialog.show(content);

                    return true;
                } else if (id == R.id.copy) {
                    if (analyticsTracker != null)
                        analyticsTracker.logEvent(context, "Chapter", "Menu", "Copy");
                    ClipboardManager clipboard = (ClipboardManager)
                            this.getSystemService(Context.CLIPBOARD_SERVICE);
                    String appName = String.valueOf(getResources().getText(R.string.app_name));
                    if (clipboard != null) {
                        // This copies the full share text including the reference, while the copy
                        // button in baproveZebadi copies only the verse text.
                        ClipData clip = ClipData.newPlainText(appName, msgOther);
                        clipboard.setPrimaryClip(clip);
                        bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
                    }
                    return true;
                } else if (id == R.id.copycom) {
                    if (analyticsTracker != null)
                        analyticsTracker.logEvent(context, "Chapter", "Menu", "Copy commentary");
                    // An empty comment copies nothing and shows no message, but the item still
                    // counts as handled.
                    if (!dataCommentText.equals("")) {
                        ClipboardManager clipboard = (ClipboardManager)
                                this.getSystemService(Context.CLIPBOARD_SERVICE);
                        String appName = String.valueOf(getResources().getText(R.string.app_name));
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText(appName, dataCommentText);
                            clipboard.setPrimaryClip(clip);
                            bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
                        }
                    }
                    return true;
                } else if (id == R.id.share_as_img) {
                    if (analyticsTracker != null)
                        analyticsTracker.logEvent(context, "Chapter", "Menu", "Share with img");
                    Intent intent = new Intent(context, FareiMaravil.class);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("v_text", dataVerseText);
                    intent.putExtra("b_name", bookName);
                    intent.putExtra("v_number", Integer.parseInt(dataVerseNumber));
                    intent.putExtra("c_number", chapterNumber);
                    intent.putExtra("b_id", bookId);
                    intent.putExtra("imgBg", imageBackground);
                    intent.putExtra("ref", "Verses");
                    intent.putExtra("from", "verse");
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(intent);
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Inflates both menu resources into one menu, connects the search view to this activity, sets
     * the toggle titles from the current state, and keeps the menu so toggleOption can retitle
     * items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fielmen_mundo, menu);
        inflater.inflate(R.menu.regozij_tirala, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.iwyhoaAmare);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // The hint names the chapter being searched, for example the hint text followed by "Book
        // 3...".
        searchView.setQueryHint(getResources().getString(R.string.uadverEnter) + " " + bookName + " " + chapterNumber + "...");

        // Without a SearchManager no query listener is set, so typing would not filter the list.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        MenuItem comments = menu.findItem(R.id.comen);
        MenuItem notes = menu.findItem(R.id.note);
        MenuItem numbers = menu.findItem(R.id.numbers);
        MenuItem night = menu.findItem(R.id.menu_night);

        if (showComments)
            comments.setTitle(getResources().getString(R.string.zdezoitoDeixado));
        if (showNotes)
            notes.setTitle(getResources().getString(R.string.rcercarJozabad));
        if (showNumbers)
            numbers.setTitle(getResources().getString(R.string.sdistancTratad));
        if (modType == AppCompatDelegate.MODE_NIGHT_YES)
            night.setTitle(getResources().getString(R.string.sordensEnten));

        // Expanding search marks it active and tints the sound button, because speakChapter
        // refuses while searching; collapsing reverses both and hides the empty view.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analyticsTracker != null)
                    analyticsTracker.logEvent(context, "Chapter", "Click", "Search");
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.bzeruiaHipoc));
                return true;  // Return true to expand action view
            }
        });
        optionsMenu = menu;
        return true;
    }

    /**
     * Releases everything this screen owns: speech, the ad objects and WebView, the list adapter
     * and cursors, the pending message, the dialogs, and the three dialog singletons when they
     * were opened. resumed is cleared before super.
     */
    @Override
    public void onDestroy() {
        stopAndReleaseTts();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (nativeAd != null)// clean old Native Ad
        {
            nativeAd.destroy();
        }
        if (adView != null)// clean old Admob
        {
            adView.destroy();
        }
        if (webView != null)// clean old WebView
        {
            webView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (viewHolder != null)
            viewHolder = null;

        if (listView != null) {
            listView.setAdapter(null);
        }
        if (handler != null && notifyPurchase != null) {
            handler.removeCallbacks(notifyPurchase);
        }

        // swapCursor(null) detaches the adapter's cursor without closing it; the cursor field,
        // last set by getView or a click, is closed separately.
        if (adapter != null)
            adapter.swapCursor(null);

        if (cursor != null)
            cursor.close();

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (progressBarDialog != null) {
            progressBarDialog.dismiss();
            progressBarDialog.cancel();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (notesOpened)
            NoteStore.INSTANCE.release();

        if (chaptersOpened)
            ChapterPicker.INSTANCE.release();

        if (fontOpened)
            FontSettings.INSTANCE.release();

        OfertasPorta.resumed = false;
        super.onDestroy();
    }
    /**
     * Handles a repeat launch of this screen. The new intent replaces the old one for later
     * getIntent calls. A nonzero "From" extra reloads the verses and then shows one of two
     * messages, the first when From is 1. The book and chapter fields are not read again, so the
     * reload uses the current ones.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        needsRefresh = true;
        final int messageResId;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing "From" reads as 0, which skips both the reload and the message.
            int history = extras.getInt("From");
            if (history != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                if (history == 1) {
                    messageResId = R.string.zcwrmhSofre;
                } else {
                    messageResId = R.string.hsozinhEsteri;
                }
                // The message waits 300 ms and the runnable is kept in notifyPurchase so onPause
                // and onDestroy can cancel it.
                handler.postDelayed(notifyPurchase = new Runnable() {
                    @Override
                    public void run() {
                        bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(messageResId)), "LONG", 2);
                    }
                }, 300);

            }
        }
    }

    /**
     * Items that open another screen only set intent and fall through to the single startActivity
     * at the end; items handled in place return early, and unknown ids go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        if (id == R.id.init) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Home");
            intent = new Intent(this, BaalinMuitos.class);
        } else if (id == R.id.favorites) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Favorites");
            intent = new Intent(this, DespidAssiria.class);
        } else if (id == R.id.notes) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Notes");
            intent = new Intent(this, ImpiedaProfeci.class);
        } else if (id == R.id.highlighted) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Highlighted");
            intent = new Intent(this, ResgateZsioh.class);
        } else if (id == R.id.chapters) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Chap modal");
            ChapterPicker.INSTANCE.open(context, bookId, chapterCount, bookName);
            chaptersOpened = true;
            return true;
        } else if (id == R.id.listen) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Listen");
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
                return true;
            } else if (ttsReady) {
                speakChapter(adapter.getCursor());
                return true;
            } else {
                startTts(1, "", "");
                return true;
            }
        } else if (id == R.id.comen) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Show comments");
            toggleOption(1);
            return true;
        } else if (id == R.id.note) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Show notes");
            toggleOption(2);
            return true;
        } else if (id == R.id.numbers) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Show numbers");
            toggleOption(3);
            return true;
        } else if (id == R.id.menu_daily) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Daily");
            intent = new Intent(this, FareiMaravil.class);
            // getDailyVerse returns fields by position: 0 chapter count, 1 text, 2 book id, 3 book
            // name, 4 verse number, 5 chapter number and 7 image background; index 6 is not read.
            // An empty list still opens the screen, only without extras.
            ArrayList<String> dailyVerse = bibleHelper.getDailyVerse(context);
            if (dailyVerse.size() > 0) {
                int cQuant = Integer.parseInt(dailyVerse.get(0));
                String vText = dailyVerse.get(1);
                int b_id = Integer.parseInt(dailyVerse.get(2));
                String b_name = dailyVerse.get(3);
                int v_number = Integer.parseInt(dailyVerse.get(4));
                int c_number = Integer.parseInt(dailyVerse.get(5));
                int imgBg = Integer.parseInt(dailyVerse.get(7));
                intent.putExtra("ChapQuant", cQuant);
                intent.putExtra("v_text", vText);
                intent.putExtra("b_name", b_name);
                intent.putExtra("v_number", v_number);
                intent.putExtra("c_number", c_number);
                intent.putExtra("b_id", b_id);
                intent.putExtra("imgBg", imgBg);
                intent.putExtra("from", "daily");
            }
        } else if (id == R.id.menu_random) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Random");
            intent = new Intent(this, FareiMaravil.class);
        } else if (id == R.id.text_size) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Text size");
            FontSettings.INSTANCE.show(context, verse, bookId, chapterNumber,chapterCount, bookName, dailyMode);
            fontOpened = true;
            return true;
        } else if (id == R.id.menu_ads) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Remove ads");
            intent = new Intent(this, EntendiFiliste.class);
        } else if (id == R.id.menu_settings) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Settings");
            intent = new Intent(this, CompaixMorrer.class);
        } else if (id == R.id.menu_night) {
            if (analyticsTracker != null)
                analyticsTracker.logEvent(context, "Chapter", "Top Menu", "Night");
            // The condition is true for every mode other than MODE_NIGHT_NO, so follow-system also
            // switches to day; only an explicit day mode switches to night. The choice is saved,
            // speech released and the activity recreated so the new theme applies.
            if (modType == AppCompatDelegate.MODE_NIGHT_YES || modType != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            }
            // Saving before recreate() lets onCreate read the new mode from preferences and apply
            // it again.
            preferences.edit().putInt("modType", modType).apply();
            stopAndReleaseTts();
            recreate();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Pausing stops speech but keeps the engine, resets the sound button tint, pauses the WebView
     * and AdMob banner, releases the chapter picker, removes the pending message and closes the
     * color sheet.
     */
    @Override
    public void onPause() {
        super.onPause();
        OfertasPorta.resumed = false;
        // stopSpeaking leaves ttsIndex as it is, so a later chapter reading resumes where it
        // stopped.
        stopSpeaking();
        if (utteranceListener != null)
            utteranceListener = null;

        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
        }

        if (bibleHelper.isNetworkAvailable(this)) {
            if (webView != null) {
                webView.onPause();
            }
        }
        // ChapterPicker is released on every pause once it has been opened, because chaptersOpened
        // stays true after that.
        if (chaptersOpened)
            ChapterPicker.INSTANCE.release();

        if (adView != null)
            adView.pause();

        if (handler != null && notifyPurchase != null) {
            handler.removeCallbacks(notifyPurchase);
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        needsRefresh = true;
    }

    /**
     * Resuming reapplies the font scale, resumes the AdMob banner and WebView, closes any color
     * sheet, and may ask for a rating.
     */
    @Override
    public void onResume() {
        super.onResume();
        OfertasPorta.resumed = true;
        // The scale is "1." followed by the fontSize digits, so 0 gives 1.0 and 2 gives 1.2;
        // parseFloat accepts the trailing f.
        String fontSizeStr = "1." + fontSize + "f";
        bibleHelper.applyFontScale(this,getResources().getConfiguration(),Float.parseFloat(fontSizeStr));
        if (adView != null)// Admob resume
            adView.resume();
        if(bibleHelper.isNetworkAvailable(this)) {
            if (webView != null) {
                webView.onResume();
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // A rating prompt is possible only on screens reached by chapter navigation, and only when
        // nothing has triggered a refresh and no purchase was made.
        if (referer != null && referer.equals("Ver")) {
            if (!needsRefresh && !purchased)
                bibleHelper.checkRate(context, activity);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stopping halts speech as in onPause, destroys the AdMob native ad, and releases the font
     * dialog after super.onStop.
     */
    @Override
    protected void onStop() {
        // Stop TTS
        stopSpeaking();
        OfertasPorta.resumed = false;

        if (utteranceListener != null)
            utteranceListener = null;

        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onStop();
        if (fontOpened)
            FontSettings.INSTANCE.release();
    }

    /**
     * Queues the chapter on the engine. It refuses with a toast while the engine is not ready or a
     * search is active, and returns silently if the soft reference was cleared. From row ttsIndex
     * to the end, each verse gets its title, when getVerseText has one, and then its text, each
     * followed by silence.
     */
    private void speakChapter(Cursor c) {
        if (analyticsTracker != null)
            analyticsTracker.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
        if (!ttsReady || searchActive) {
            if (progressBarDialog != null)
                progressBarDialog.dismiss();
            Toast.makeText(activity, this.getResources().getStringArray(R.array.mmefibSinai)[0], Toast.LENGTH_LONG).show();
            return;
        }
        // The reference can be empty even when ttsReady is true, because stopAndReleaseTts drops
        // the engine without clearing the flag.
        if (ttsRef == null || ttsRef.get() == null) {
            return;
        }
        HashMap<String, String> chapterParam = buildUtteranceParams("Chapter");
        HashMap<String, String> headerParam = buildUtteranceParams("Header");
        HashMap<String, String> silenceParam = buildUtteranceParams("Silence");

        if (bibleHelper.isVolumeLow(context)) {
            bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.oentendVisita)), "SHORT", 4);
        }
        soundButton.setColorFilter(getResources().getColor(R.color.dbeberemAcoites));

        // The header and a one-second pause are spoken only at the chapter start, so a resumed
        // reading continues without them. If 12 verses finished before a stop, ttsIndex is 12 and
        // reading restarts at row 12, the thirteenth verse.
        if (ttsIndex == 0) {
            ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerParam);
            ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParam);
        }
        if (c != null && !c.isClosed()) {
            // cursorCount is refreshed on each call, so onDone compares the index with the chapter
            // actually being read.
            cursorCount = c.getCount();
            if (c.moveToPosition(ttsIndex)) {
                do {
                    // Titles are queued without parameters, so only the verse texts carry the
                    // "Chapter" id that advances ttsIndex in onDone.
                    int vNum = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("numero")));
                    String vTitleText = bibleDatabase.getVerseText(bookIndex, chapterNumber, vNum);
                    if(vTitleText!=null && !vTitleText.equals("")) {
                        ttsRef.get().speak(vTitleText, TextToSpeech.QUEUE_ADD, null);
                        ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParam);
                    }
                    String vText = c.getString(c.getColumnIndexOrThrow("texto"));
                    if(vText!=null && !vText.equals("")) {
                        ttsRef.get().speak(vText, TextToSpeech.QUEUE_ADD, chapterParam);
                        ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParam);
                    }
                } while (c.moveToNext());
            }
            ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, chapterParam);
        }
    }

    /**
     * Reads one verse: a header made of book, chapter and verse number with one second of silence,
     * the verse title when getVerseText has one, then the text tagged "Verse". Completion of that
     * utterance resets ttsIndex and the button tint.
     */
    public void speakVerse(String vText, String vNumber) {
        if (!ttsReady || searchActive || (ttsRef == null || ttsRef.get() == null)) {
            if (progressBarDialog != null)
                progressBarDialog.dismiss();
            Toast.makeText(activity, this.getResources().getStringArray(R.array.mmefibSinai)[0], Toast.LENGTH_LONG).show();

            return;
        }
        HashMap<String, String> verseParam = buildUtteranceParams("Verse");
        HashMap<String, String> headerParam = buildUtteranceParams("Header");
        HashMap<String, String> silenceParam = buildUtteranceParams("Silence");

        if (bibleHelper.isVolumeLow(context)) {
            bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.oentendVisita)), "SHORT", 4);
        }
        soundButton.setColorFilter(getResources().getColor(R.color.dbeberemAcoites));

        ttsRef.get().speak(bookName + " " + chapterNumber + " " + vNumber, TextToSpeech.QUEUE_ADD, headerParam);
        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParam);
        // vNumber comes from the row's number view and must parse as an integer.
        String vTitleText = bibleDatabase.getVerseText(bookIndex, chapterNumber, Integer.parseInt(vNumber));
        if(vTitleText!=null && !vTitleText.equals("")) {
            ttsRef.get().speak(vTitleText, TextToSpeech.QUEUE_ADD, null);
            ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParam);
        }
        ttsRef.get().speak(vText, TextToSpeech.QUEUE_ADD, verseParam);
        ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, verseParam);
    }

    /**
     * Creates a fresh engine and speaks once it is initialized: option 1 reads the chapter, 2 the
     * given verse. A spinner dialog opens first and closes when speech starts, progresses or
     * fails. Language, voice, rate and pitch come from default preferences.
     */
    private void startTts(int option, final String vText, final String vNumber) {
        progressBarDialog = new ProgressDialog(context);
        progressBarDialog.setTitle((vNumber == null || vNumber.equals("")) ? getResources().getString(R.string.lfalaraOuvem)
                : getResources().getString(R.string.bvinganEvange));
        progressBarDialog.setMessage(getResources().getString(R.string.uchoroRuben));
        progressBarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBarDialog.setCancelable(true);
        if (activity != null && !activity.isFinishing()) {
            progressBarDialog.show();
        }
        final int ttsOption = option;// 1 reads the chapter, 2 a verse, otherwise only the dialog is dismissed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The language default comes from a resource string; the voice preference may be null,
        // which skips voice selection.
        audioLang = prefs.getString("pref_audio_lang", getString(R.string.ipedernCarro));
        audioVoices = prefs.getString("pref_audio_voices", null);
        speechRate = (prefs.getInt("pref_audio_speed", 0));
        pitch = (prefs.getInt("pref_audio_voice", 0));
        // Stored values are tenths with 0 meaning unset: rate 0 becomes 1.1 and 15 becomes 1.5;
        // pitch 0 becomes 0.8 and 12 becomes 1.2.
        speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10;
        pitch = (pitch == 0) ? 0.8 : (float) pitch / 10;

        // The old engine is shut down before the reference is replaced, so only one engine stays
        // alive.
        stopAndReleaseTts();
        // The Google engine is requested by package name; language, voice and the first speech are
        // set up in onInit.
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            try {
                                if ((ttsRef != null) && (ttsRef.get() != null)) {
                                    ttsRef.get().setLanguage(new Locale(audioLang));
                                    ttsRef.get().setPitch((float) pitch);
                                    ttsRef.get().setSpeechRate((float) speechRate);
                                }
                                // set voice, stored as name;locale;quality;latency;requiresNetwork;[features]
                                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (audioVoices != null) &&
                                        (audioVoices.contains(";")) && (audioVoices.length() > 1)) {
                                    // For "voiceA;en_US;400;200;false;[f1,f2]" the locale is en
                                    // and US, quality 400, latency 200, no network required, and
                                    // the feature set holds f1 and f2.
                                    String[] voiceFields = audioVoices.split(";");
                                    // check if have more than name identifier
                                    if (voiceFields.length > 1) {
                                        String[] locale = voiceFields[1].split("_");
                                        String featuresText = voiceFields[5].substring(1, voiceFields[5].length() - 1);
                                        String[] featureNames = featuresText.split(",");
                                        Set<String> features = new HashSet<>(Arrays.asList(featureNames));
                                        if (voiceFields[0].contains("male")) {
                                            features.add("male");
                                        } else if (voiceFields[0].contains("female")) {
                                            features.add("female");
                                        }
                                        Voice voice = new Voice(voiceFields[0], new Locale(locale[0], locale[1]), Integer.parseInt(voiceFields[2]), Integer.parseInt(voiceFields[3]), Boolean.parseBoolean(voiceFields[4]), features);
                                        if ((ttsRef != null && (ttsRef.get() != null))) {
                                            ttsRef.get().setVoice(voice);
                                        }
                                    }
                                }
                                // Readiness is set before speaking, because speakChapter and
                                // speakVerse refuse while it is false.
                                ttsReady = true;
                                if (ttsOption == 1) {
                                    speakChapter(adapter.getCursor());
                                } else if (ttsOption == 2) {
                                    speakVerse(vText, vNumber);
                                } else {
                                    progressBarDialog.dismiss();
                                }
                            } catch (NullPointerException ignored) {

                            }
                        } else if (status == TextToSpeech.ERROR) {
                            // An engine that fails to start leaves ttsReady false, closes the
                            // spinner and shows the same toast as a refused request.
                            ttsReady = false;
                            progressBarDialog.dismiss();
                            Toast.makeText(activity, getResources().getStringArray(R.array.mmefibSinai)[0], Toast.LENGTH_LONG).show();
                        }
                    }
                }
                , "com.google.android.tts"));

        // The listener is attached right after construction, before onInit, so it is in place for
        // the first utterance.
        if ((ttsRef != null) && (ttsRef.get() != null)) {
            utteranceListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    progressBarDialog.dismiss();
                }

                @Override
                public void onDone(String utteranceId) {
                    progressBarDialog.dismiss();
                    // ttsIndex counts the verses of the chapter read so far (the "Chapter"
                    // utterances), so it is the cursor row to resume at. It goes back to 0 when it
                    // reaches the row count of the last chapter read, or when a single verse
                    // finishes.
                    if (ttsIndex == cursorCount || utteranceId.equals("Verse")) {
                        // The tint change is posted to the list's thread, since onDone is called
                        // on a thread of the speech engine.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
                                } catch (Exception ignored) {

                                }
                            }
                        });
                        ttsIndex = 0;
                    } else if (utteranceId.equals("Chapter")) {
                        ttsIndex++;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // An error resets the position and readiness so the next listen goes through
                    // startTts and builds a new engine; the toast runs on the UI thread.
                    ttsIndex = 0;
                    ttsReady = false;
                    progressBarDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getStringArray(R.array.mmefibSinai)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressBarDialog.dismiss();
                }
            };
            // Set the utterance progress listener
            ttsRef.get().setOnUtteranceProgressListener(utteranceListener);
        }
    }

    /**
     * Stops and shuts down the engine and drops the reference, so the next startTts builds a new
     * one; it also drops the listener field and restores the sound button tint. ttsReady and
     * ttsIndex keep their values.
     */
    private void stopAndReleaseTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
        }
    }

    /**
     * Stops current and queued speech but keeps the engine and ttsIndex.
     */
    private void stopSpeaking() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * Returning false leaves the submit action to the SearchView; the list is filtered while
     * typing instead.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * A non-empty query shows the empty view and filters the adapter through the
     * FilterQueryProvider. Clearing the query filters with an empty string, ends search mode and
     * restarts the loader to restore the full chapter.
     */
    @Override
    public synchronized boolean onQueryTextChange(String query) {
        if (query != null && !query.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searchActive = true;
        if (query != null && query.equals("")) {
            adapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            adapter.getFilter().filter(query);
        }

        return true;
    }


    /**
     * Called when a previously created loader is reset, making the data
     * unavailable.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // The loader's data is going away, so the adapter drops it and the cursor it returns is
        // closed.
        if (adapter != null) {
            Cursor c = adapter.swapCursor(null);
            if (c != null)
                c.close();
        }
    }

    /**
     * Builds the row adapter without a cursor; onLoadFinished swaps one in. getView draws each row
     * from the cursor and the database: HTML verse text, optional title, comment and first note
     * segment, highlight colors, italic text for rows whose "bis" is "1", and the number column.
     * The show flags are captured when the adapter is built, so toggleOption builds a new adapter
     * after changing them.
     */
    public ResultAdapter createAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
        return new ResultAdapter(
                context,
                R.layout.conform_deles,
                null,
                fromColumns,
                toViewIds,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView moves the cursor to this row, so the mark and bis values read
                // below belong to it; the cursor is also kept in the activity field.
                cursor = getCursor();
                View v = super.getView(position, convertView, parent);
                viewHolder = (ResultAdapter.ViewHolder) v.getTag();
                TextView vTxt = viewHolder.text;
                TextView vNumber = viewHolder.number;
                TextView vComment = viewHolder.comment;
                TextView vNote = viewHolder.note;
                TextView vTitle = viewHolder.title;
                ImageView noteImg = viewHolder.menuIcon;
                ImageView shareImg = viewHolder.shareIcon;
                final String originalText = String.valueOf(vTxt.getText());
                // The verse text is rendered as HTML, and the raw string is kept for the Facebook
                // quote.
                vTxt.setText(Html.fromHtml(originalText));
                noteImg.setColorFilter(context.getResources().getColor(R.color.kyqabvPavoes));
                shareImg.setColorFilter(context.getResources().getColor(R.color.uplantaIncitou));
                String vMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String vBis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int verseNumber = Integer.parseInt(vNumber.getText().toString());
                // rowId is the cursor's row id, which keys the note opened from this row.
                final int rowId = (int) adapter.getItemId(position);
                // A resource flag of "1" shows verse titles from getVerseText, the same source
                // speech uses for spoken titles.
                boolean showTitle = context.getResources().getString(R.string.eplantFaloulh).equals("1");
                if (showTitle) {
                    String vTitleText = bibleDatabase.getVerseText(bookIndex, chapterNumber, verseNumber);
                    if (vTitleText != null) {
                        vTitle.setVisibility(View.VISIBLE);
                        vTitle.setText(vTitleText);
                    } else {
                        vTitle.setVisibility(View.GONE);
                    }
                } else {
                    vTitle.setVisibility(View.GONE);
                }
                // Comments appear only when the resource flag is "1" and the option is on both as
                // captured and in the current field; TextLinks makes links in the comment
                // clickable.
                if (context.getResources().getString(R.string.jtrasborCativei).equals("1") && showComments) {
                    vComment.setMovementMethod(TextLinks.getInstance());

                    String vCommentText = bibleDatabase.getVerseComment(bookIndex, chapterNumber, verseNumber);
                    if (vCommentText != null && PerpleDario.this.showComments) {
                        vComment.setVisibility(View.VISIBLE);
                        vComment.setText(Html.fromHtml(vCommentText));
                    } else {
                        vComment.setVisibility(View.GONE);
                    }
                } else {
                    vComment.setVisibility(View.GONE);
                }
                if (context.getResources().getString(R.string.kminhaCosola).equals("1") && showNotes) {

                    String vNoteText = bibleDatabase.getVerseNote(bookIndex, chapterNumber, verseNumber);
                    if (vNoteText != null && PerpleDario.this.showNotes) {
                        vNote.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, so "Read twice|extra"
                        // appears as "Read twice".
                        vNote.setText(vNoteText.split("\\|")[0]);
                    } else {
                        vNote.setVisibility(View.GONE);
                    }
                } else {
                    vNote.setVisibility(View.GONE);
                }
                // Colors are chosen in this order: an unmarked daily target verse gets the accent
                // background with inverted text; otherwise a stored mark selects a color by id,
                // with lighter text and icons in night mode; an unmarked target verse gets its own
                // background, and every other row gets the page background.
                if (dailyMode == 1 && verseNumber == verse && vMark.equals("0")) {
                    // highlight verse
                    v.setBackgroundColor(accentColor);
                    vTxt.setTextColor(backgroundColor);
                    vNumber.setTextColor(highlightTextColor);
                    noteImg.setColorFilter(highlightTextColor);
                    vTitle.setTextColor(highlightTextColor);
                    shareImg.setColorFilter(context.getResources().getColor(R.color.ctraidoHilquia));
                } else {
                    v.setBackgroundColor(backgroundColor);
                    vTxt.setTextColor(textColor);
                    vNumber.setTextColor(accentColor);
                    noteImg.setColorFilter(accentColor);
                    vTitle.setTextColor(noteTextColor);
                    shareImg.setColorFilter(context.getResources().getColor(R.color.uplantaIncitou));
                    // mark holds a numeric color id with 0 meaning none; getColorNameById turns it
                    // into the name that getColorByName resolves, from the same set of names
                    // baproveZebadi stores.
                    int markColor = Integer.parseInt(vMark);
                    if (!vMark.equals("0")) {
                        v.setBackgroundColor(bibleHelper.getColorByName(context, bibleHelper.getColorNameById(markColor)));
                        if(modType==AppCompatDelegate.MODE_NIGHT_YES) {
                            vTitle.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
                            shareImg.setColorFilter(context.getResources().getColor(R.color.dbeberemAcoites));
                            noteImg.setColorFilter(context.getResources().getColor(R.color.kquerubeAcabad));
                            vNumber.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
                        }
                    } else {
                        v.setBackgroundColor(verseNumber == verse ? (getResources().getColor(R.color.gessesEstran)) : backgroundColor);
                    }
                }
                if (vBis.equals("1")) {
                    vTxt.setTypeface(null, Typeface.ITALIC);
                } else {
                    vTxt.setTypeface(null, Typeface.NORMAL);
                }
                // Numbers hide only when both the field and the captured flag are off; the column
                // keeps 10 dp so the text stays aligned.
                if (!PerpleDario.this.showNumbers && !showNumbers) {
                    vNumber.setWidth(bibleHelper.dpToPx(context, 10f));
                    vNumber.setVisibility(View.INVISIBLE);
                }
                // Listeners are set on every getView call, so a recycled row always opens the note
                // of the verse it currently shows.
                vNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoteStore.INSTANCE.openNote(context, rowId, 0);
                        notesOpened = true;
                    }
                });
                noteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PerpleDario.this.openContextMenu(v);
                    }
                });
                shareImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // send share
                        String msgFB = bibleHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), originalText);
                        if (analyticsTracker != null)
                            analyticsTracker.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(msgFB)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(PerpleDario.this);
                        shareDialog.show(content);
                    }
                });
                return v;
            }
        };
    }

    /**
     * Flips one display option, 1 for comments, 2 for notes and 3 for numbers, updates its button
     * tint and menu title, and saves it to preferences. The list is then rebuilt with a new
     * adapter so rows use the new flags.
     */
    private void toggleOption(int option) {
        // The empty view is hidden because the rebuilt list starts empty until the loader refills
        // it.
        emptyView.setVisibility(View.GONE);
        MenuItem comments = null;
        MenuItem notes = null;
        MenuItem numbers = null;
        if (optionsMenu != null) {
            comments = optionsMenu.findItem(R.id.comen);
            notes = optionsMenu.findItem(R.id.note);
            numbers = optionsMenu.findItem(R.id.numbers);
        }
        switch (option) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.bzeruiaHipoc));
                    if (comments != null)
                        comments.setTitle(getResources().getString(R.string.oestalTrazido));
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
                    if (comments != null)
                        comments.setTitle(getResources().getString(R.string.zdezoitoDeixado));
                }
                preferences.edit().putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // Notes can be toggled only when getNotes returns rows. Otherwise only a
                // message is shown and the flag stays unchanged.
                Cursor notesCursor = bibleDatabase.getNotes();
                int notesCount = notesCursor.getCount();
                notesCursor.close();
                if (notesCount != 0) {
                    if (showNotes) {
                        showNotes = false;
                        notesButton.setColorFilter(getResources().getColor(R.color.bzeruiaHipoc));
                        if (notes != null)
                            notes.setTitle(getResources().getString(R.string.tadquireProvei));
                    } else {
                        showNotes = true;
                        notesButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
                        if (notes != null)
                            notes.setTitle(getResources().getString(R.string.rcercarJozabad));
                    }
                    preferences.edit().putBoolean("showNotes", showNotes).apply();
                } else {
                    bibleHelper.showMessage(context, snackbarParent, String.valueOf(getResources().getText(R.string.ramedrPintan)), "LONG", 2);

                }
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.bzeruiaHipoc));
                    if (numbers != null)
                        numbers.setTitle(getResources().getString(R.string.ngalilFortif));
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.kyqabvPavoes));
                    if (numbers != null)
                        numbers.setTitle(getResources().getString(R.string.sdistancTratad));
                }
                preferences.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }
        // A new adapter starts without a cursor, so the loader is restarted to fill it.
        // It keeps the search filter of the adapter it replaces.
        FilterQueryProvider filter = adapter.getFilterQueryProvider();
        listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));
        adapter.setFilterQueryProvider(filter);
        LoaderManager.getInstance(activity).restartLoader(112, null, PerpleDario.this);
        bibleHelper.smoothScroll(listView, 650);

        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the row's id, position, prior color, number and text under preference keys, then opens
     * the bottom sheet. baproveZebadi reads the same keys when a button in the sheet is clicked,
     * so both must use identical keys. The layout differs below Lollipop, and all of this runs on
     * the UI thread.
     */
    public void showColorPicker(String id, int position, int priorColor, String number, String text) {
        final String idColor = id;
        final int pos = position;
        final int pColor = priorColor;
        final String vText = text;
        final String vNumber = number;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", idColor);
                editor.putInt("ver_position_color", pos);
                editor.putInt("ver_prior_color", pColor);
                editor.putString("qanimaiBrechaber", vNumber);
                editor.putString("ver_text", vText);
                editor.apply();
                int layout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.esbofet_suscit :
                        R.layout.irmaos_filho;
                @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(layout, null);
                bottomSheet = new BottomSheetDialog(PerpleDario.this);
                bottomSheet.setContentView(view);
                // show dialog if activity is not finishing
                if ((activity != null && !activity.isFinishing())) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Opens a new instance of this screen for the adjacent chapter, crossing into the next or
     * previous book at the ends. It first closes the color sheet and stops speech, saves the
     * target chapter as last read for the target book, and passes book, chapter, count and name
     * with Referer "Ver". From daily mode the current screen finishes first; otherwise it stays on
     * the back stack.
     */
    public void navigateChapter(String direction) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        switch (direction) {
            case "next":
                stopSpeaking();
                // The new screen gets no "Ver" or "Daily" extra, so it opens at the top in normal
                // mode.
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    editor.apply();
                    Intent intent = new Intent(this, PerpleDario.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyMode != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.neste_seguro, R.anim.estav_olhos);
                } else {
                    // first chapter of the next book
                    int nextBook = bookId + 1;
                    // In the last chapter of book 4, nextBook is 5; with bookTotal at least 5 it
                    // opens chapter 1 of book 5 with that book's name and chapter count, and in
                    // the last book nothing happens.
                    if (nextBook <= bookTotal) {
                        String nextBookName = bibleDatabase.getBookName(nextBook);
                        int nextChapterCount = bibleDatabase.getChapterCount(nextBook);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("last" + nextBookName, String.valueOf(1));
                        editor.apply();
                        Intent intent = new Intent(this, PerpleDario.class);
                        intent.putExtra("Book", nextBook);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", nextChapterCount);
                        intent.putExtra("BookName", nextBookName);
                        intent.putExtra("Referer", "Ver");
                        if (dailyMode != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.neste_seguro, R.anim.estav_olhos);
                    }
                }
                break;
            case "prev":
                stopSpeaking();
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    Intent intent = new Intent(this, PerpleDario.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyMode != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    // last chapter of the previous book
                    int prevBook = bookId - 1;
                    // From chapter 1 of book 3 it opens book 2 at its last chapter,
                    // getChapterCount(2), which is also passed as that book's count. Book 1
                    // returns before any transition.
                    if (prevBook == 0) {
                        return;
                    }
                    String prevBookName = bibleDatabase.getBookName(prevBook);
                    int prevChapterCount = bibleDatabase.getChapterCount(prevBook);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("last" + prevBookName, String.valueOf(prevChapterCount));
                    editor.apply();
                    Intent intent = new Intent(this, PerpleDario.class);
                    intent.putExtra("Book", prevBook);
                    intent.putExtra("Chap", prevChapterCount);
                    intent.putExtra("ChapQuant", prevChapterCount);
                    intent.putExtra("BookName", prevBookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyMode != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                // This transition runs after either branch, while the "next" case plays its
                // transition only when a screen was started.
                overridePendingTransition(R.anim.manasse_interpr, R.anim.respo_princip);
                break;
        }
    }

    /**
     * Builds the verses query on the content URI from PrataAjudan. The provider receives the
     * chapter number in the selection slot and the book id in the sort-order slot, with null
     * projection and selection arguments.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;

        baseUri = PrataAjudan.getInstance().versesUri;

        return new CursorLoader(context, baseUri,
                null,
                String.valueOf(chapterNumber),
                null,
                String.valueOf(bookId));

    }

    /**
     * Called when a previously created loader has finished loading
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay spinner is hidden even when the data is null.
        loaderLayout.setVisibility(View.INVISIBLE);
        // The loader keeps ownership of data; swapCursor returns the previous cursor without
        // closing it, and that value is not used here.
        if (data != null && !data.isClosed()) {
            data.moveToFirst();
            boolean firstLoad = adapter.getCursor() == null;
            adapter.swapCursor(data);
            // The verse extra is 1-based and list positions are 0-based, so verse 5 scrolls to
            // position 4. This runs once the adapter's first rows are in, and the post waits for
            // layout.
            if (firstLoad && verse != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listView.smoothScrollToPositionFromTop(verse - 1, 0, 120);
                            listView.setSelection(verse - 1);
                        }catch (Exception ignored){
                        }
                    }
                });
            }
        }
    }

    /**
     * AdMob native step of the ad waterfall. With attempts left, AdMob enabled and a container,
     * native format 1 loads an ad into the respect_jesuru layout and other formats go to the
     * banner step; with AdMob off it counts an attempt and tries Facebook. A load failure counts
     * an attempt and goes to the AdMob banner, and past six attempts the WebView banner is used.
     */
    @SuppressLint("InflateParams")
    private void loadNativeAd() {
        String adUnitId = getString(R.string.xvossasVantage);
        if (adAttempts <= 6) {
            if (OfertasPorta.admobEnabled && adContainer != null) {
                int format = bibleHelper.getNativeAdFormat(context);
                if (format == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            // An ad that arrives while the screen is finishing, destroyed or being
                            // recreated is destroyed instead of shown; isDestroyed exists only
                            // from API 17.
                            boolean isDestroyed = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }
                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                ad.destroy();
                                return;
                            }
                            // The previous native ad is destroyed before the new one replaces it
                            // in the container.
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = ad;
                            nativeAdView = (NativeAdView) getLayoutInflater()
                                    .inflate(R.layout.respect_jesuru, null);
                            bibleHelper.populateNativeAdView(ad, nativeAdView, false);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });
                    // Video ads start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    builder.withNativeAdOptions(new NativeAdOptions
                            .Builder()
                            .setVideoOptions(videoOptions)
                            .build());
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    if (OfertasPorta.lastLocation != null)
                        adRequest.setLocation(OfertasPorta.lastLocation);
                    // Only clicks, closes and failures are handled; a failure hands over to the
                    // banner step after counting one attempt.
                    AdLoader loader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analyticsTracker.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analyticsTracker.logEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            adContainer.removeView(nativeAdView);
                            analyticsTracker.logEvent(context, "Admob", "Native", "Error: " + error);
                            incrementAdAttempts();
                            showAdmobBanner();
                        }
                    }).build();
                    loader.loadAd(adRequest.build());

                } else {
                    showAdmobBanner();
                }
            } else {
                incrementAdAttempts();
                showFacebookBanner();
            }
        } else {
            // try WebView banner
            showWebBanner();
        }
    }

    /**
     * Facebook native-banner step of the ad waterfall. On load it inflates the banner into the
     * NativeAdLayout, fills in advertiser name, body and call to action, adds a single AdChoices
     * icon and registers icon, title, body and button as clickable. On error it counts an attempt
     * and tries the AdMob native ad; past six attempts it loads the WebView banner.
     */
    private void showFacebookBanner() {
        String bannerId = getString(R.string.vestaiAquel);
        if (adAttempts <= 6) {
            // Needs permission from isFacebookEnabled, the facebookEnabled switch and a
            // container. Otherwise one attempt is counted and the native ad is tried.
            if (bibleHelper.isFacebookEnabled(this) && OfertasPorta.facebookEnabled && adContainer != null) {

                // The field holds the latest request so onAdLoaded reads its data and onDestroy
                // can destroy it.
                nativeBannerAd = new NativeBannerAd(context, bannerId);

                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analyticsTracker.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeBannerView);
                        incrementAdAttempts();
                        loadNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (nativeBannerAd != null) {
                            // Unregister last ad
                            nativeBannerAd.unregisterView();

                            // The banner is added only when the NativeAdLayout exists in this
                            // layout; it is inflated with that layout as parent but attached only
                            // below.
                            adLayout = findViewById(R.id.aaflitDeleita);
                            if (adLayout != null) {
                                adLayout.setVisibility(View.VISIBLE);
                                // Inflate Native Banner Ad into Container
                                LayoutInflater inflater = LayoutInflater.from(PerpleDario.this);
                                nativeBannerView = (LinearLayout) inflater.inflate(R.layout.bypgm_abund, adLayout, false);
                            }
                            if (nativeBannerView != null && adLayout != null) {
                                adLayout.addView(nativeBannerView);

                                // Create native UI using the ad metadata.
                                MediaView nativeAdIcon = nativeBannerView.findViewById(R.id.npermaUltimo);
                                TextView nativeAdTitle = nativeBannerView.findViewById(R.id.isxmygFalasse);
                                TextView nativeAdBody = nativeBannerView.findViewById(R.id.qsaraivaInclin);
                                Button nativeAdCallToAction = nativeBannerView.findViewById(R.id.lzintuPromess);

                                // Set the Text.
                                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                                // Add the AdChoices icon
                                LinearLayout adChoicesContainer = PerpleDario.this.findViewById(R.id.lpacifArdend);
                                // The AdChoices icon is tinted with the accent color, kept as one
                                // 14 dp icon and placed first in its container after old icons are
                                // removed.
                                AdOptionsView adOptionsView = new AdOptionsView(PerpleDario.this, nativeBannerAd, adLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context,R.color.kyqabvPavoes));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // register the Title and CTA button to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // The icon serves as the media view, and the same four views are
                                // registered as the clickable area.
                                nativeBannerAd.registerViewForInteraction(nativeBannerView, nativeAdIcon, clickableViews);
                            }
                        } else {
                            // A load callback without a stored ad logs the case and moves to the
                            // native ad without counting an attempt.
                            analyticsTracker.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeBannerView);
                            loadNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analyticsTracker.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // Request an ad
                nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig()
                                .withAdListener(nativeAdListener)
                                .build());

            } else {
                // If facebook is not enabled
                incrementAdAttempts();
                loadNativeAd();
            }
        } else {
            // try WebView banner
            showWebBanner();
        }
    }
}
