/*
 * Shows one chapter of a book as a scrolling list of verses, loaded by a cursor loader from
 * BibleContentProvider.versesUri, and lets the reader move between chapters, search inside the
 * chapter, highlight verses with colours, favourite, share, copy and hear them read aloud. The
 * intent extras Book, Chap, Ver, deIxado, BookName and Daily fix which chapter is shown. Moving to
 * another chapter never reloads in place: navigateChapter starts a new Verses activity with new
 * extras. Marks and favourites are written to BibleDatabase and then shown by restarting loader 0.
 * Reading aloud waits for the TextToSpeech engine built in onResume to report success, and the
 * footer ad follows a fallback chain from a Facebook native banner to AdMob native ads to an AdMob
 * banner.
 */
package biblia.joao.ferreira.almeida.virtual;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import adapter.VerseCursorAdapter;
import biblia.joao.ferreira.almeida.virtual.common.AnalyticsTracker;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.common.DailyVerseReceiver;
import biblia.joao.ferreira.almeida.virtual.propihirao.AntioquCarreir;
import biblia.joao.ferreira.almeida.virtual.propihirao.DespidAssiria;
import biblia.joao.ferreira.almeida.virtual.propihirao.ImpiedaProfeci;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;
import dialog.ChapterPicker;
import dialog.FontSettings;
import dialog.NoteStore;
import gestures.SwipeTouchListener;

/**
 *
 * Classe com métodos para acessar verso a verso do livro/capitulo escolhido
 *
 * Versículos em forma plana.
 *
 */
public class Verses extends AppCompatActivity
    implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    BibleHelper bibleHelper;
    VerseCursorAdapter verseAdapter;
    /**
     * Rebuilt on every onResume and shut down in onDestroy, so it is null before the first
     * onResume; speak calls are only made after TtsInitListener has set speechEnabled.
     */
    TextToSpeech speech;
    private SearchView searchView;
    BibleDatabase bibleDatabase;
    ListView listView;
    TextView hiddenTextView;
    TextView verseNumberView;
    TextView verseTextView;
    TextView toolbarTitle;
    RelativeLayout loadingLayout;
    SharedPreferences defaultPreferences;
    SharedPreferences preferences;
    private MenuItem searchItem;
    AnalyticsTracker analyticsTracker;
    NativeBannerAd bannerAd;
    LinearLayout adContainer;
    ImageView nextButton;
    ImageView prevButton;
    ImageView notesIcon;
    ImageView soundButton;
    ImageView commentsButton;
    ImageView textButton;
    LinearLayout footerLayout;
    LinearLayout contentLayout;
    LinearLayout topMenuLayout;
    LinearLayout extraLayout;
    private BottomSheetDialog bottomSheet;

    /**
     * Read from the preference key provAassapso and handed to localizeBookName when
     * navigateChapter builds the name of the neighbouring book.
     */
    String translation;
    /**
     * Zero means no size was chosen; a positive value also sizes the chapter header, as fontSize
     * plus 13.
     */
    int fontSize;
    /**
     * Number of the last book: navigateChapter does not move forward past it, and the next arrow
     * is greyed on that book's last chapter.
     */
    int bookTotal;
    /**
     * An AppCompatDelegate night-mode constant read from modType, defaulting to MODE_NIGHT_NO, and
     * applied in onCreate.
     */
    int displayMode;
    /**
     * These position values come from intent extras, where Bundle.getInt yields 0 for a missing
     * key; they are boxed, so chapter comparisons use equals.
     */
    Integer chapterNumber;
    Integer verseNumber;
    Integer bookNumber;
    /**
     * Last chapter of the current book, carried in the deIxado extra; navigateChapter compares
     * chapterNumber with it to decide when to cross into the next book.
     */
    Integer lastChapter;
    Integer bookChapters;
    /**
     * Set to 1 for the verse-of-the-day case; any non-zero value makes chapter moves and Back
     * finish this activity before opening the next screen.
     */
    Integer dailyFlag;
    String bookName;
    /**
     * The chapter stored under last plus the book name, the same key that navigateChapter and the
     * daily-verse branch write.
     */
    String lastPosition;
    //Values used in verse coloring
    int primaryColor;
    /**
     * White also stands for "not highlighted": the context menu treats a white row as unmarked,
     * and removing a mark animates the row back to this colour.
     */
    int whiteColor;
    int yellowColor;
    int markColor;
    int softColor;
    int blackColor;
    int softGrayColor;
    //Preferences values
    public boolean showComments;
    public boolean showNotes;
    /**
     * When this or adFree is true, no ad is requested, the footer is hidden and the content
     * padding is cleared.
     */
    boolean noBanner;
    /**
     * Stays false until TtsInitListener sees a successful init; while it is false, speakChapter
     * and speakVerse skip all speech.
     */
    boolean speechEnabled;
    /**
     * Read from the edoMeussed preference; like noBanner, it turns off every ad request.
     */
    private boolean adFree;
    /**
     * 1 starts the ad chain with the Facebook native banner, 2 starts it with AdMob native ads;
     * any other value requests no ad at all.
     */
    int nativeOrder;
    public Context appContext;
    //Audio values
    String audioLanguage;
    /**
     * Stored as a whole number in tenths, for example 15 becomes a rate of 1.5, and 0 means the
     * default of 1.1.
     */
    double audioSpeed;
    double voicePitch;
    /**
     * Bound by position to viewIds: _id goes to the hidden escondidOs view that the context menu
     * reads as the verse id, numero and texto to the visible number and text, and mark to a view
     * whose text "0" means no highlight.
     */
    String[] columnNames = new String[]{
            "_id",
            "numero",
            "texto",
            "mark",
            "bis"
    };

    //IDs used to bind the Columns
    int[] viewIds = new int[]{
            R.id.escondidOs,
            R.id.ver_numero,
            R.id.ver_texto,
            R.id.ver_mark,
            R.id.ver_bis
    };

    //Check if user is in Search mode
    boolean filtering;

    /**
     * Método executado quando a atividade é criada
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verses);

        // The preferences file and the AdMob loader use this application context; views and
        // dialogs use the activity itself.
        appContext = OfertasPorta.getAppContext();

        ActionBar actionBar = getSupportActionBar();

        //Cria objetos importantes
        bibleHelper = BibleHelper.INSTANCE;
        analyticsTracker = AnalyticsTracker.INSTANCE;

        //Inicializa objetos do Layout
        topMenuLayout = findViewById(R.id.menuTop);
        adContainer = findViewById(R.id.adLayout);

        bibleHelper.setupWindow(this, getWindow());

        //Define Toolbar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The inflated toolbar layout replaces the default title; its toolbar_title view later
            // shows the book and chapter and opens the chapter picker when tapped.
            View toolbarView = LayoutInflater.from(this).inflate(R.layout.toolbar, null);

            toolbarTitle = toolbarView.findViewById(R.id.toolbar_title);

            actionBar.setCustomView(toolbarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        //Prepara o arquivo de preferencias do usuario
        preferences = appContext.getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        // All of these settings come from the BiblePreferences file; the defaults apply on first
        // run, for example fontSize 0 and both comments and notes shown.
        translation = preferences.getString("provAassapso", "DEFAULT");
        fontSize = preferences.getInt("fontSize", 0);
        bookTotal = preferences.getInt("bookTotal", 0);
        showComments = preferences.getBoolean("showComments", true);
        showNotes = preferences.getBoolean("showNotes", true);
        noBanner = preferences.getBoolean("noBanner", false);
        displayMode = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        adFree = preferences.getBoolean("edoMeussed", false);
        // The fallback value comes from the native_order string resource, which must parse as an
        // integer or Integer.parseInt throws NumberFormatException.
        nativeOrder = preferences.getInt("natives",
                Integer.parseInt(getString(R.string.native_order)));

        // An ad is requested only when the network is up and neither noBanner nor adFree is set;
        // nativeOrder picks where the fallback chain begins.
        if (bibleHelper.isNetworkAvailable(this) && !noBanner && !adFree) {
            switch (nativeOrder) {
                case 1:
                    loadFacebookAd();
                    break;
                case 2:
                    loadNativeAds();
                    break;
                default:
                    break;
            }
        }

        // Without ads the footer is removed and the padding that made room for it is set to zero,
        // so the verses use the full height.
        if (noBanner || adFree) {
            footerLayout = findViewById(R.id.footer);
            footerLayout.setVisibility(View.GONE);

            contentLayout = findViewById(R.id.contenido);
            contentLayout.setPadding(0, 0, 0, 0);
        }

        //Seta a tela atual
        analyticsTracker.logScreen(this, "Verses");

        //Inicializa TextViews usadas para armazenar o numero do verso e o proprio verso
        hiddenTextView = findViewById(R.id.escondidOs);
        verseNumberView = findViewById(R.id.ver_numero);
        verseTextView = findViewById(R.id.ver_texto);

        //Inicializa as cores de cada sinalizador de versiculo
        whiteColor = getResources().getColor(R.color.colorWhite);
        blackColor = getResources().getColor(R.color.colorBlack);
        markColor = getResources().getColor(R.color.colorMark);
        softColor = getResources().getColor(R.color.colorSoft);
        softGrayColor = getResources().getColor(R.color.colorSoftGray);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        // These colour values are compared by equality with row backgrounds later, so they must
        // stay the same resources that getView and animateBackground paint with.
        yellowColor = getResources().getColor(R.color.colorYellow);
        //Aplica o modo de exibição
        AppCompatDelegate.setDefaultNightMode(displayMode);

        //Seleciona o livro, capitulo e versiculo escolhido pelo usuario
        Bundle extras = getIntent().getExtras();
        // The whole list setup sits inside this block: with no extras the layout is shown, but no
        // loader, adapter or listener is set up.
        if (extras != null) {
            // Intents built by navigateChapter carry no Ver or Daily, so for them verseNumber and
            // dailyFlag are 0: no scroll to a verse, and Back goes to the chapter list screen.
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            lastChapter = extras.getInt("deIxado");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily"); //1 - Verse of the Day

            // Only the value 1 triggers logging, saving the position and clearing the
            // notification; other non-zero values still change how navigation and Back behave.
            if(dailyFlag==1) {
                //Registra versiculo do dia no Analytics
                if (bibleHelper.isNetworkAvailable(this)) {
                    analyticsTracker.logEvent(this, "Verses", "Daily", bookName + " " + chapterNumber);
                }
                // The chapter is stored under last plus the book name, the key that
                // navigateChapter also writes, and the book number under lastBook.
                preferences.edit().putString("last" + bookName,
                        String.valueOf(chapterNumber)).apply();
                preferences.edit().putInt("lastBook",
                        bookNumber).apply();
                //Cancela notificação de Versiculo do Dia
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The notification is cancelled by the id that DailyVerseReceiver exposes; when
                // the service is not available this step is skipped.
                if (notificationManager != null) {
                    notificationManager.cancel(DailyVerseReceiver.NOTIFICATION_ID);
                }
            }

            lastPosition = preferences.getString("last" + bookName, null);

            //Seta um loader para a montagem dos versos
            listView = findViewById(android.R.id.list);
            // Text filtering lets the ListView pass typed filter text to the adapter, whose filter
            // runs VerseFilterProvider.
            listView.setTextFilterEnabled(true);

            //Create Loading Progress View
            loadingLayout = new RelativeLayout(this);
            loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            ProgressBar progressBar = new ProgressBar(this,
                    null, android.R.attr.progressBarStyleLarge);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            progressBar.setLayoutParams(params);
            progressBar.setIndeterminate(true);
            // The same spinner is also the list's empty view, so it shows whenever the adapter has
            // no rows, for example while a search matches nothing.
            listView.setEmptyView(progressBar);

            // The spinner is 100 by 100 pixels, centred in the overlay.
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
            progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(progressBar, progressParams);

            ViewGroup rootView = findViewById(android.R.id.content);
            // The overlay is added on top of the activity's content view, and onLoadFinished hides
            // it.
            rootView.addView(loadingLayout);

            // Loader id 0 is the only loader; each restartLoader with this id re-runs
            // onCreateLoader, which is how changed marks and favourites reach the list.
            LoaderManager.getInstance(this).initLoader(0, null, this);

            bibleDatabase = BibleDatabase.getInstance(this);
            // The database is opened before getChapterCount and before every later query in this
            // activity.
            bibleDatabase.open();

            toolbarTitle.setText(bookName + " " + chapterNumber);
            //Number of chapters in this book
            bookChapters = bibleDatabase.getChapterCount(bookNumber);

            //Header with Book and Chapter number
            LinearLayout headerLayout = new LinearLayout(this);
            headerLayout.setOrientation(LinearLayout.VERTICAL);

            TextView headerTitle = new TextView(this);
            headerTitle.setText(bookName + " " + chapterNumber);
            // Default header size is 34; with a chosen fontSize, for example 18, the header
            // becomes 18 + 13 = 31.
            float headerTextSize = (float) 34.0;
            if (fontSize > 0) {
                headerTextSize = fontSize + 13;
            }
            headerTitle.setTextSize(headerTextSize);
            headerTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            headerTitle.setPadding(bibleHelper.dpToPx(this, 15), bibleHelper.dpToPx(this, 15), 0, bibleHelper.dpToPx(this, 15));
            headerTitle.setGravity(Gravity.START);

            // A newly created layout has no params, so the else branch normally runs; ListView
            // rows, headers included, use AbsListView.LayoutParams.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerLayout.getLayoutParams();
            if (lp != null) {
                lp.width = AbsListView.LayoutParams.MATCH_PARENT;
                lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
            } else {
                lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
            }

            headerLayout.setPadding(0, bibleHelper.dpToPx(this, (float) 10.0), 0, 0);
            headerLayout.setLayoutParams(lp);
            headerLayout.addView(headerTitle);

            // Adding the header as not selectable keeps taps on it from reaching the item click
            // listener; it occupies list position 0.
            listView.addHeaderView(headerLayout, null, false);

            //Clique no titulo do capitulo
            headerTitle.setOnClickListener(new HeaderClickListener(this));

            //Define customiza Cursor Adapter
            verseAdapter = new VerseCursorAdapter(
                    this, this, R.layout.list_verses, null, columnNames, viewIds, 0) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    // A marked verse shows its colour; mark 0 keeps the row white.
                    Cursor cursor = (Cursor) getItem(position);
                    int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
                    // Rows are recycled, so the colour is set on every call; otherwise a reused
                    // row would keep the previous verse's highlight.
                    row.setBackgroundColor(mark != 0 ? mark : whiteColor);
                    return row;
                }
            };
            // Created with a null cursor and flags 0, the adapter shows nothing until
            // onLoadFinished swaps in the loaded cursor.
            listView.setAdapter(verseAdapter);

            //Scroll the screen to the Verse parameter if exists
            if (verseNumber != 0) {
                // Posting the scroll defers it until the list has been attached and laid out.
                listView.post(new ScrollToVerseRunnable(this));
            }

            prevButton = findViewById(R.id.prev);
            nextButton = findViewById(R.id.next);

            //Dim Navigation if 1st or Last Chapter
            if (bookNumber == 1 && chapterNumber.equals(1)) {
                prevButton.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                prevButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }
            // The next arrow is greyed only on the last chapter of the last book, for example book
            // bookTotal at chapter lastChapter.
            if (bookNumber == bookTotal && chapterNumber.equals(lastChapter)) {
                nextButton.setColorFilter(getResources().getColor(R.color.colorGray));
            } else {
                nextButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            }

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

            //Footer buttons
            soundButton = findViewById(R.id.sound);
            // The sound button turns black while the chapter is being read and back to primary
            // when speech stops or ends.
            soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));

            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Check if some speech is running
                    speakChapter(verseAdapter.getCursor());
                }
            });

            commentsButton = findViewById(R.id.comments);
            //Hide Comments Button if option not available
            if(getResources().getString(R.string.commentaries).equals("0")){
                commentsButton.setVisibility(View.GONE);
            } else {
                if(showComments){
                    commentsButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    commentsButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                }
                commentsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleComments();
                    }
                });
            }

            //Hide Notes Icon if option not available
            notesIcon = findViewById(R.id.notes);
            // The same "0" check on the notary string hides the notes icon, here and in both
            // menus.
            if(getResources().getString(R.string.notary).equals("0")){
                notesIcon.setVisibility(View.GONE);
            } else {
                if(showNotes){
                    notesIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                } else {
                    notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
                }

                notesIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleNotes();
                    }
                });
            }

            textButton = findViewById(R.id.text);
            textButton.setColorFilter(getResources().getColor(R.color.colorPrimary));

            textButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FontSettings.INSTANCE.show(Verses.this, verseNumber, bookNumber, chapterNumber,
                            lastChapter, bookName, dailyFlag);
                }
            });

            //Seta um Listener de Clique longo para a listview
            registerForContextMenu(listView);

            //Click Listener for the verses
            listView.setOnItemClickListener(new VerseClickListener(this));

        //FilterQueryProvider that listen to changes in SearchView
        verseAdapter.setFilterQueryProvider(new VerseFilterProvider(this));
        //Title click will bring up the Chapter Picker Dialog
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chapter picker for the current book, passing the chapter count carried
                // in lastChapter.
                ChapterPicker.INSTANCE.open(Verses.this, bookNumber, lastChapter, bookName);
            }
        });
        // Swipes on the list move between chapters; the listener is built with this activity both
        // as context and as the navigation target.
        listView.setOnTouchListener(new ListTouchListener(this, this));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The context menu entries are built fresh for each long press, so each title change below
        // depends only on the pressed row.
        inflater.inflate(R.menu.verses_menu, menu);
        MenuItem itemFav = menu.findItem(R.id.fav);
        MenuItem itemMark = menu.findItem(R.id.mark);
        MenuItem itemWhats = menu.findItem(R.id.whats);
        MenuItem itemNotes = menu.findItem(R.id.note);
        // The menu is registered on the ListView, so menuInfo is an AdapterContextMenuInfo whose
        // targetView is the row layout, a RelativeLayout.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;
        TextView escondido = relativeLayout.findViewById(R.id.escondidOs);

        // The hidden view holds the verse's _id, the key for the favourite and mark calls.
        String idString = String.valueOf(escondido.getText());

        // Entries tied to notes are hidden when the notary string is "0".
        if(getResources().getString(R.string.notary).equals("0")){
            itemNotes.setVisible(false);
        }

        //Oculta a opção de compartilhar pelo Whatsapp caso não instalado
        if (bibleHelper.isAppInstalled(this, "com.whatsapp")) {
            itemWhats.setVisible(true);
        } else {
            itemWhats.setVisible(false);
        }
        // Mudar de "Favoritar" para "Remover dos Favoritos"
        if (bibleDatabase.isFavorite(idString)) {
            itemFav.setTitle(getResources().getText(R.string.fav_del));
        }

        //Mudar de "Destacar" para "Remover Destaque"
        ColorDrawable cores = (ColorDrawable) relativeLayout.getBackground();

        // The cast holds because getView paints each row with setBackgroundColor; a white row
        // offers "mark", any other colour offers removing the mark.
        int colorCode = cores.getColor();
        if (colorCode == whiteColor) {
            itemMark.setTitle(getResources().getText(R.string.mark));
        } else {
            itemMark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The chapter number travels in the selection argument and the book number in the
        // sort-order argument, so whatever answers versesUri must read them from those slots.
        Uri baseUri = BibleContentProvider.versesUri;
        return new CursorLoader(this, baseUri,
                null, String.valueOf(chapterNumber),
                null, String.valueOf(bookNumber));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Both menu resources are inflated into the same menu, so the search item and the verse
        // options show together.
        inflater.inflate(R.menu.search_menu, menu);
        inflater.inflate(R.menu.verse_menu, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();

        // The hint names the current book and chapter, because the search covers only this
        // chapter.
        searchView.setQueryHint(getResources().getString(R.string.search_verse) + " " +
                bookName + " " + chapterNumber + "...");

        if (searchManager != null) {
            // The listener and submit button are set only when the search service is available, so
            // without it typing does not filter the list.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        //Ajustamos os icones do Menu de acordo com as opcoes mostradas
        MenuItem itemNotes = menu.findItem(R.id.notes);

        MenuItem itemComments = menu.findItem(R.id.comen);
        MenuItem itemNote = menu.findItem(R.id.note);

        if (showComments) {
            // When a feature is on, its entry offers to hide it; when off, the title from the menu
            // resource stays.
            itemComments.setTitle(getResources().getString(R.string.menu_hide_com));
        }

        if (showNotes) {
            itemNote.setTitle(getResources().getString(R.string.menu_hide_note));
        }

        if(getResources().getString(R.string.notary).equals("0")){
            itemNotes.setVisible(false);
        }

        // The notes toggle is always hidden in the options menu, so showing or hiding notes is
        // left to the footer icon.
        itemNote.setVisible(false);

        // Collapsing the search restores the full chapter through SearchMenuListener.
        searchItem.setOnActionExpandListener(new SearchMenuListener(this));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Determinar qual item do menu foi selecionado
        Intent intent;
        // Each case logs an analytics event, then acts and returns true to consume the selection;
        // unknown ids go to the superclass.
        switch (item.getItemId()) {
            //Abrir as configurações
            case R.id.menu_settings:
                analyticsTracker.logEvent(this, "Chapter", "Top Menu", "Settings");
                intent = new Intent(this, CompaixMorrer.class);
                startActivity(intent);
                return true;
            case R.id.init:
                analyticsTracker.logEvent(this, "Chapter", "Top Menu", "Home");
                intent = new Intent(this, BaalinMuitos.class);
                startActivity(intent);
                return true;
            case R.id.listen:
                analyticsTracker.logEvent(this, "Chapter", "Top Menu", "Listen");
                //Check if some speech is running
                speakChapter(verseAdapter.getCursor());
                return true;
            case R.id.comen:
                analyticsTracker.logEvent(this, "Chapter", "Top Menu", "Show comments");
                toggleComments();
                return true;
            case R.id.notes:
                analyticsTracker.logEvent(this, "Chapter", "Top Menu", "Notes");
                intent = new Intent(this, ImpiedaProfeci.class);
                startActivity(intent);
                return true;
            case R.id.note:
                analyticsTracker.logEvent(this, "Chapter", "Top Menu", "Show notes");
                toggleNotes();
                return true;
            case R.id.favorites:
                analyticsTracker.logEvent(this, "Chapter", "Top Menu", "Favorites");
                intent = new Intent(this, DespidAssiria.class);
                startActivity(intent);
                return true;
            case R.id.text_size:
                analyticsTracker.logEvent(this, "Chapter", "Top Menu", "Text size");
                FontSettings.INSTANCE.show(this, verseNumber, bookNumber, chapterNumber,
                        lastChapter, bookName, dailyFlag);
                return true;
            case R.id.chapters:
                analyticsTracker.logEvent(this, "Chapter", "Top Menu", "Chap modal");
                ChapterPicker.INSTANCE.open(this, bookNumber, lastChapter, bookName);
                return true;
            case R.id.menu_ads:
                analyticsTracker.logEvent(this, "Chapter", "Top Menu", "Remove ads");
                intent = new Intent(this, Subscription.class);
                startActivity(intent);
                return true;
            default:
                // If we got here, the user's action was not recognized. Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Setting filtering blocks reading aloud, because the cursor may hold only the matching
        // verses; SearchMenuListener clears it when the search closes.
        filtering = true;
        verseAdapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView, which sends the query as a search
        // intent using the searchable info set in onCreateOptionsMenu.
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;
        // This position counts the header as 0, matching what showColorPicker stores and what
        // sacerdOtes later uses to find the row.
        int posicao = info.position;
        TextView escondido = relativeLayout.findViewById(R.id.escondidOs);
        TextView numero = relativeLayout.findViewById(R.id.ver_numero);
        TextView textVerse = relativeLayout.findViewById(R.id.ver_texto);
        TextView marcado = relativeLayout.findViewById(R.id.ver_mark);
        TextView bis = relativeLayout.findViewById(R.id.ver_bis);
        // The text of the hidden mark view is "0" for an unmarked verse and a colour number
        // otherwise.
        String markString = String.valueOf(marcado.getText());
        String idString = String.valueOf(escondido.getText());
        String chapVerse = String.valueOf(numero.getText());
        String texVerse = String.valueOf(textVerse.getText());
        // The Facebook quote puts the reference and the quoted text between the two emoji.
        StringBuilder quote = new StringBuilder();
        quote.append("✝️ ").append(bookName).append(" ").append(chapterNumber).append(":").append(
                chapVerse).append(" “").append(texVerse).append("” \uD83D\uDE4F");

        // The plain-text share and copy body is the reference as book chapter:verse, the quoted
        // verse, the app name and the app's store page.
        String finalText = bookName + " " + chapterNumber + ":" + chapVerse
                + "\n\"" + texVerse + "\"\n" + getResources().getString(R.string.app_name) +
                "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (menuItem.getItemId()) {
            case R.id.fav:
                //Check and favorite this verse
                analyticsTracker.logEvent(this, "Chapter", "Menu", "Favorites");
                //Salvar o versiculo nos Favoritos ou remover
                if (bibleDatabase.toggleFavorite(idString)) {
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.fav_ok)), "SHORT", 0);
                } else {
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.fav_ok_del)), "SHORT", 0);
                }

                //Atualiza a lista de versículos
                LoaderManager.getInstance(this).restartLoader(0, null, this);
                // The loader restart above re-queries the chapter so the change shows in the list.
                return true;
            case R.id.share:
                analyticsTracker.logEvent(this, "Chapter", "Menu", "Share");
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                share.putExtra(Intent.EXTRA_TEXT, finalText);
                share.setType("text/plain");

                startActivity(Intent.createChooser(share,
                        getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                // The install check is repeated because the menu may have been built before the
                // app was removed; a failed start is ignored.
                if (bibleHelper.isAppInstalled(this, "com.whatsapp")) {
                    try {
                        //Usuário clicou no botão Whatsapp
                        analyticsTracker.logEvent(this, "Chapter", "Menu", "Whatspapp");
                        Intent shareWhats = new Intent();
                        shareWhats.setAction(Intent.ACTION_SEND);
                        shareWhats.setPackage("com.whatsapp");
                        shareWhats.putExtra(Intent.EXTRA_TEXT, finalText);
                        shareWhats.setType("text/plain");
                        startActivity(shareWhats);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.face:
                analyticsTracker.logEvent(this, "Chapter", "Menu", "Facebook");

                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setQuote(quote.toString());

                // The store link carries a referrer with source app, medium fb and the package
                // name as term, in encoded form.
                Uri uri =
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                + getPackageName() );
                builder.setContentUrl(uri);
                ShareLinkContent content = builder.build();
                com.facebook.share.widget.ShareDialog compartilha = new com.facebook.share.widget.ShareDialog(this);
                compartilha.show(content);
                return true;
            case R.id.copy:
                analyticsTracker.logEvent(this, "Chapter", "Menu", "Copy");
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // The older android.text ClipboardManager sets plain text; when the service is
                    // missing nothing is copied and no message is shown.
                    clipboard.setText(finalText);
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.copy_ok)), "SHORT", 0);
                }
                return true;
            case R.id.mark:
                analyticsTracker.logEvent(this, "Chapter", "Menu", "Mark");
                int colorCode = ((ColorDrawable) relativeLayout.getBackground()).getColor();
                // An unmarked verse opens the colour picker; a marked one has its mark set to 0
                // and fades to white right away.
                if (markString.equals("0")) {
                    showColorPicker(idString, posicao, colorCode);
                } else {
                    bibleDatabase.setMark(idString, 0);
                    bibleHelper.animateBackground(this, relativeLayout, colorCode, whiteColor, 300, 0);
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.mark_ok_del)), "SHORT", 0);
                }

                //Reload Adapter with verses
                LoaderManager.getInstance(this).restartLoader(0, null, this);
                return true;
            case R.id.listen:
                analyticsTracker.logEvent(this, "Chapter", "Menu", "Listen");
                // Reads only the pressed verse, prefixed by its reference.
                speakVerse(texVerse, chapVerse);
                return true;
            case R.id.note:
                analyticsTracker.logEvent(this, "Chapter", "Menu", "Notes");
                // The hidden id text is parsed as an integer, so it must hold a plain number.
                NoteStore.INSTANCE.openNote(this, Integer.parseInt(idString), 0);
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    //Transicao entre capitulos
    public void navigateChapter(String navigationString) {
        // Both branches stop any ongoing speech, then start a new Verses activity for the target
        // chapter; when no target exists, nothing happens.
        switch (navigationString) {
            case "prev":
                //Check if some speech is running
                if (speech.isSpeaking()) {
                    speech.stop();
                }
                // Chapter 1 moves back into the previous book, for example book 5 chapter 1 opens
                // the last chapter of book 4; book 1 gives newBook 0 and the switch ends.
                if (chapterNumber == 1) {
                    int newBook = bookNumber - 1;
                    if (newBook != 0) {
                        //Qual o nome do livro?
                        String newBookName = bibleHelper.localizeBookName(bibleDatabase.getBookName(newBook), translation);
                        //Quantos capitulos esse livro tem?
                        int newLastChapter = bibleDatabase.getChapterCount(newBook);
                        // The saved position for the previous book becomes its last chapter, the
                        // same chapter the new activity opens.
                        preferences.edit().putString("last" + newBookName,
                                String.valueOf(newLastChapter)).apply();

                        //Abre o ultimo capitulo do livro anterior
                        Intent capitulo = new Intent(this, Verses.class);
                        capitulo.putExtra("Book", newBook);
                        capitulo.putExtra("Chap", newLastChapter);
                        capitulo.putExtra("deIxado", newLastChapter);
                        capitulo.putExtra("BookName", newBookName);
                        // A daily-verse screen finishes itself before the new chapter opens, so
                        // Back does not return to it.
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(capitulo);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    } else {
                        break;
                    }

                }
                // In-book case, for example chapter 7 opens chapter 6 with the same book, name and
                // lastChapter.
                preferences.edit().putString("last" + bookName,
                        String.valueOf(chapterNumber - 1)).apply();

                //Abre o capitulo previo
                Intent capitulo = new Intent(this, Verses.class);
                capitulo.putExtra("Book", bookNumber);
                capitulo.putExtra("Chap", chapterNumber - 1);
                capitulo.putExtra("deIxado", lastChapter);
                capitulo.putExtra("BookName", bookName);
                if (dailyFlag != 0) {
                    finish();
                }
                startActivity(capitulo);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case "next":
                //Check if some speech is running
                if (speech.isSpeaking()) {
                    speech.stop();
                }
                // On the last chapter the move crosses into the next book at chapter 1; on the
                // last book, newBook exceeds bookTotal and nothing is started.
                if (chapterNumber.equals(lastChapter)) {
                    int newBook = bookNumber + 1;
                    if (newBook <= bookTotal) {
                        //Qual o nome do livro?
                        String newBookName = bibleHelper.localizeBookName(bibleDatabase.getBookName(newBook), translation);
                        //Quantos capitulos esse livro tem?
                        int newLastChapter = bibleDatabase.getChapterCount(newBook);
                        // The saved position for the next book is chapter 1, matching what the new
                        // activity opens.
                        preferences.edit().putString("last" + newBookName,
                                String.valueOf(1)).apply();

                        //Abre o primeiro capitulo do proximo livro
                        Intent proximoLivro = new Intent(this, Verses.class);
                        proximoLivro.putExtra("Book", newBook);
                        proximoLivro.putExtra("Chap", 1);
                        proximoLivro.putExtra("deIxado", newLastChapter);
                        proximoLivro.putExtra("BookName", newBookName);
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(proximoLivro);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } else {
                    // In-book case, for example chapter 6 opens chapter 7; lastChapter is passed
                    // on unchanged.
                    preferences.edit().putString("last" + bookName,
                            String.valueOf(chapterNumber + 1)).apply();

                    //Abre o proximo capitulo do livro atual
                    Intent prossegue = new Intent(this, Verses.class);
                    prossegue.putExtra("Book", bookNumber);
                    prossegue.putExtra("Chap", chapterNumber + 1);
                    prossegue.putExtra("deIxado", lastChapter);
                    prossegue.putExtra("BookName", bookName);
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(prossegue);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
        }
    }

    /**
     * Acts as a toggle: while speech is running the call stops it and restores the button colour;
     * otherwise it queues the whole chapter.
     */
    public void speakChapter(Cursor cursor) {
        analyticsTracker.logEvent(this, "Chapter", "TTS", bookName + " " + chapterNumber);
        // The low-volume warning is only shown; speaking still goes ahead.
        if (bibleHelper.isVolumeLow(this)) {
            bibleHelper.showMessage(this, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.volume_up)), "SHORT", 0);
        }
        // Nothing is spoken before the engine is ready or while a search filter is active.
        if (speechEnabled && !filtering) {
            HashMap<String, String> utteranceParams = new HashMap<>();
            // Only utterances given this id trigger onDone in TtsListener; the chapter title and
            // pauses pass null, so they raise no callback.
            utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            //Check if some speech is running
            if (speech.isSpeaking()) {
                speech.stop();
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                // Black marks the button as busy; SpeechDoneRunnable turns it back once the queue
                // is empty.
                soundButton.setColorFilter(getResources().getColor(R.color.colorBlack));

                //Say the chapter name only once
                speech.speak(bookName + " " + chapterNumber,
                        TextToSpeech.QUEUE_ADD, null);
                //Wait before start reading the verses
                speech.playSilence(1000, TextToSpeech.QUEUE_ADD, null);

                // Verses are queued from the cursor's first row on, each followed by an 800 ms
                // pause; a null or closed cursor queues only the title and the 1000 ms pause.
                if (cursor != null && !cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            // The texto column holds the verse text, the same column bound to
                            // ver_texto.
                            String verseText = cursor.getString(cursor.getColumnIndex("texto"));

                            //say the sentence
                            speech.speak(verseText, TextToSpeech.QUEUE_ADD, utteranceParams);
                            //Wait before start reading the sentence
                            speech.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                        } while (cursor.moveToNext());
                    }
                    speech.speak(null, TextToSpeech.QUEUE_FLUSH, utteranceParams);
                }
            }
        }
    }

    /**
     * Same toggle behaviour as speakChapter, for a single verse given as its text and verse
     * number.
     */
    public void speakVerse(String text, String chapVerse) {
        if (bibleHelper.isVolumeLow(this)) {
            bibleHelper.showMessage(this, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.volume_up)), "SHORT", 0);
        }
        if (speechEnabled && !filtering) {
            HashMap<String, String> utteranceParams = new HashMap<>();
            utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            //Say the chapter/verse
            if (speech.isSpeaking()) {
                speech.stop();
                soundButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
            } else {
                // The spoken heading is book, chapter and verse number, for example book name,
                // then 3, then 16.
                speech.speak(bookName + " " + chapterNumber + " " + chapVerse,
                        TextToSpeech.QUEUE_ADD, null);
                //Wait before start reading the verse
                speech.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                //say the verse
                speech.speak(text, TextToSpeech.QUEUE_ADD, utteranceParams);
                soundButton.setColorFilter(getResources().getColor(R.color.colorBlack));
                speech.speak(null, TextToSpeech.QUEUE_FLUSH, utteranceParams);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // A screen opened without a verse number, or from the daily verse, returns to
        // AntioquCarreir for the same book; one opened at a verse simply finishes.
        if (verseNumber == 0 || dailyFlag != 0) {
            Intent backIntent = new Intent(this, AntioquCarreir.class);
            backIntent.putExtra("Book", bookNumber);
            backIntent.putExtra("BookName", bookName);
            finish();
            startActivity(backIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow follows the same rules as Back.
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        // Stopping before shutdown drops any queued speech so it does not outlive the activity.
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The first result hides the overlay; later restarts swap in the new cursor without
        // showing it again.
        loadingLayout.setVisibility(View.INVISIBLE);
        verseAdapter.swapCursor(data);
    }

    //Reset the loader
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swapping in null makes the adapter let go of the loader's cursor before that cursor is
        // closed.
        verseAdapter.swapCursor(null);
    }

    void loadFacebookAd() {
        // When isFacebookEnabled is false, this falls back to AdMob.
        boolean facebookFirst = bibleHelper.isFacebookEnabled(this);

        // isFacebookEnabled decides whether the chain starts at the Facebook native banner; when
        // false it goes straight to the AdMob step.
        if (facebookFirst) {
            bannerAd = new NativeBannerAd(this, getString(R.string.fb_native));
            bannerAd.setAdListener(new FacebookAdListener(this));
            // The result arrives in FacebookAdListener: success fills the footer, an error falls
            // through to loadNativeAds.
            bannerAd.loadAd();
        } else {
            loadNativeAds();
        }
    }

    void loadNativeAds() {
        //Check which type of Banner is set
        if (getString(R.string.banner_native).equals("1")) {
            AdLoader.Builder builder = new AdLoader.Builder(appContext,
                    getString(R.string.admob_native));
            // Either ad kind may be returned; each listener inflates its own layout and replaces
            // whatever the footer held.
            builder.forAppInstallAd(new AppInstallAdListener(this));
            builder.forContentAd(new ContentAdListener(this));
            // AdLoadListener falls back to the smart banner when no native ad can be loaded.
            builder.withAdListener(new AdLoadListener(this));

            // Portrait is requested as the preferred image orientation for the native ad images.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            loadBannerAd();
        }
    }

    //Setup the Smart Banner
    void loadBannerAd() {
        // Last step of the chain; BannerAdListener empties the footer when this ad fails.
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner));

        // The banner is centred both ways inside the footer container.
        adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        AdRequest adRequest = new AdRequest.Builder().build();
        adContainer.addView(adView);
        adView.loadAd(adRequest);
        adView.setAdListener(new BannerAdListener(this));
    }

    private void bindContentAd(NativeContentAd contentAd, NativeContentAdView adView) {
        // Each asset view is registered with the ad view before its text or image is set, and
        // setNativeAd comes last so the ad uses the views just registered.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        List<NativeAd.Image> images = contentAd.getImages();

        // Only the first image is shown; with an empty list or a null first entry the image view
        // keeps its layout content.
        if (images.size() > 0) {
            NativeAd.Image image = images.get(0);

            if (image != null) {
                ((ImageView) adView.getImageView()).setImageDrawable(image.getDrawable());
            }
        }
        adView.setNativeAd(contentAd);
    }

    private void bindAppInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        // Video callbacks are attached first; VideoLifecycleCallbacks does nothing beyond the
        // default on video end.
        VideoController videoController = appInstallAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoLifecycleCallbacks(this));

        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());

        // The icon is optional: with none, the icon view keeps its layout content.
        if (appInstallAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        }

        adView.setNativeAd(appInstallAd);
    }

    //Set Preferences for embedded Voice TTS
    @Override
    public void onResume() {
        super.onResume();
        // Audio settings come from the default preferences, not BiblePreferences, and are re-read
        // on every resume so changes made in settings apply on return.
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // get the chosen audio language of the speech
        audioLanguage = defaultPreferences.getString("pref_audio_lang", getString(R.string.tts_lang));
        audioSpeed = defaultPreferences.getInt("pref_audio_speed", 0);
        voicePitch = defaultPreferences.getInt("pref_audio_voice", 0);
        // Zero means unset: speed falls back to 1.1 and pitch to 0.8; for example speed 12 and
        // pitch 9 become 1.2 and 0.9.
        audioSpeed = (audioSpeed == 0)? 1.1 : (float)audioSpeed/10;
        voicePitch = (voicePitch == 0)? 0.8 : (float)voicePitch/10;

        // create a new instance of the TTS engine
        if (speech != null) speech.shutdown();
        // Any previous engine is shut down first, so only one engine instance is alive; the engine
        // package is named explicitly.
        speech = new TextToSpeech(this, new TtsInitListener(this), "com.google.android.tts");
        // The progress listener is attached right away, before init completes, so utterances
        // queued later report to it.
        speech.setOnUtteranceProgressListener(new TtsListener());
    }

    //Listener for the progress of the speech
    public class TtsListener extends UtteranceProgressListener {
        /**
         * Only onDone is used; start and error events are ignored.
         */
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
                // TTS callbacks do not come on the UI thread, so the button update is posted to
                // it.
                runOnUiThread(new SpeechDoneRunnable(Verses.this));
        }

        @Override
        public void onError(String utteranceId) {
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //Function that toggles the Comments option
    public void toggleComments(){
        // The new value is written, then recreate() rebuilds the activity, and onCreate reads it
        // back to set the button and menu titles.
        boolean flag = !showComments;

        // Only the switch to off darkens the button here; switching on relies on the rebuilt
        // screen's colour.
        if(showComments){
            commentsButton.setColorFilter(getResources().getColor(R.color.colorBlack));
        }

        preferences.edit().putBoolean("showComments", flag).apply();
        recreate();
    }

    //Function that toggles the Notes option
    public void toggleNotes(){
        // Mirrors toggleComments for the showNotes preference and the notes icon.
        boolean flag = !showNotes;

        if(showNotes){
            notesIcon.setColorFilter(getResources().getColor(R.color.colorBlack));
        }

        preferences.edit().putBoolean("showNotes", flag).apply();
        recreate();
    }

    /**
     * The verse id, list position and current colour are saved to preferences, and sacerdOtes,
     * which receives the tapped colour view, reads them back to apply the choice.
     */
    public void showColorPicker(String id, int position, int color) {
        //save values on preferences
        preferences.edit().putString("escondidOs_color", id).apply();
        preferences.edit().putInt("habiTara_color", position).apply();
        preferences.edit().putInt("ver_prior_color", color).apply();
        // The bottom sheet holds the colour choices; sacerdOtes dismisses it after a choice.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    //Function to set the new verse color and store in DB
    public void sacerdOtes(View view){
        //Get values from preferences
        String id = preferences.getString("escondidOs_color", "1");
        // Defaults apply when nothing was stored: id "1", position 0 and white as the prior
        // colour.
        int position = preferences.getInt("habiTara_color", 0);
        int prior = preferences.getInt("ver_prior_color", whiteColor);
        //Get the list row of the verse
        View row = bibleHelper.getViewByPosition(position, listView);
        // Stays 0 when the tapped view matches no colour id; then nothing is written, but the list
        // still reloads and the sheet closes.
        int color = 0;
        //Choose which color was selected
        switch (view.getId()) {
            case R.id.gray:
                color = getResources().getColor(R.color.puseRam);
                // setMark's result decides the animation: true fades from the prior colour to the
                // new one and shows a message, false animates from the new colour back to the
                // prior one.
                if(bibleDatabase.setMark(id, color)) {
                    bibleHelper.animateBackground(this, row, prior, color, 300, dailyFlag);
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.mark_ok)), "SHORT", 0);
                } else {
                    bibleHelper.animateBackground(this, row, color, prior, 300, dailyFlag);
                }
                break;
            case R.id.skyblue:
                color = getResources().getColor(R.color.enferMos);
                if(bibleDatabase.setMark(id, color)) {
                    bibleHelper.animateBackground(this, row, prior, color, 300, dailyFlag);
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.mark_ok)), "SHORT", 0);
                } else {
                    bibleHelper.animateBackground(this, row, color, prior, 300, dailyFlag);
                }
                break;
            case R.id.blue:
                color = getResources().getColor(R.color.leVantarapso);
                if(bibleDatabase.setMark(id, color)) {
                    bibleHelper.animateBackground(this, row, prior, color, 300, dailyFlag);
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.mark_ok)), "SHORT", 0);
                } else {
                    bibleHelper.animateBackground(this, row, color, prior, 300, dailyFlag);
                }
                break;
            case R.id.marineblue:
                color = getResources().getColor(R.color.naamatIta);
                if(bibleDatabase.setMark(id, color)) {
                    bibleHelper.animateBackground(this, row, prior, color, 300, dailyFlag);
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.mark_ok)), "SHORT", 0);
                } else {
                    bibleHelper.animateBackground(this, row, color, prior, 300, dailyFlag);
                }
                break;
            case R.id.green:
                color = getResources().getColor(R.color.tomaRei);
                if(bibleDatabase.setMark(id, color)) {
                    bibleHelper.animateBackground(this, row, prior, color, 300, dailyFlag);
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.mark_ok)), "SHORT", 0);
                } else {
                    bibleHelper.animateBackground(this, row, color, prior, 300, dailyFlag);
                }
                break;
            case R.id.yellow:
                color = getResources().getColor(R.color.amasIas);
                if(bibleDatabase.setMark(id, color)) {
                    bibleHelper.animateBackground(this, row, prior, color, 300, dailyFlag);
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.mark_ok)), "SHORT", 0);
                } else {
                    bibleHelper.animateBackground(this, row, color, prior, 300, dailyFlag);
                }
                break;
            case R.id.pink:
                color = getResources().getColor(R.color.mulheRes);
                if(bibleDatabase.setMark(id, color)) {
                    bibleHelper.animateBackground(this, row, prior, color, 300, dailyFlag);
                    bibleHelper.showMessage(this, findViewById(android.R.id.content), String.valueOf(
                            getResources().getText(R.string.mark_ok)), "SHORT", 0);
                } else {
                    bibleHelper.animateBackground(this, row, color, prior, 300, dailyFlag);
                }
                break;
        }

        // Whatever colour was chosen, the list reloads and the sheet closes.
        view.setSelected(true);
        //Reload adapter
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        //Remove the Bottomsheet windows
        if(bottomSheet!=null) {
            bottomSheet.dismiss();
        }

    }

    //Header title click brings up the Chapter Picker Dialog
    static class HeaderClickListener implements View.OnClickListener {
        private final Verses activity;

        HeaderClickListener(Verses activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens the chapter picker with the same arguments as the toolbar title.
            ChapterPicker.INSTANCE.open(activity, activity.bookNumber, activity.lastChapter,
                    activity.bookName);
        }
    }

    //Scrolls the list to the chosen verse; the header is position 0, so verse n is position n
    static class ScrollToVerseRunnable implements Runnable {
        private final Verses activity;

        ScrollToVerseRunnable(Verses activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Uses verseNumber as the list position, so the header offset means verse 1 is at
            // position 1.
            activity.listView.setSelection(activity.verseNumber);
        }
    }

    //Tap on a verse opens the colour picker for an unmarked verse, or removes the mark
    static class VerseClickListener implements AdapterView.OnItemClickListener {
        private final Verses activity;

        VerseClickListener(Verses activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView marcado = view.findViewById(R.id.ver_mark);
            // The adapter's row id is the verse's _id, used here in place of the hidden text view.
            String idString = String.valueOf(id);
            int colorCode = ((ColorDrawable) view.getBackground()).getColor();
            // Same rule as the context menu: "0" opens the colour picker, any other mark is
            // cleared to 0 and faded to white, followed by a reload.
            if (String.valueOf(marcado.getText()).equals("0")) {
                activity.showColorPicker(idString, position, colorCode);
            } else {
                activity.bibleDatabase.setMark(idString, 0);
                activity.bibleHelper.animateBackground(activity, view, colorCode, activity.whiteColor, 300, 0);
                activity.bibleHelper.showMessage(activity, activity.findViewById(android.R.id.content),
                        String.valueOf(activity.getResources().getText(R.string.mark_ok_del)), "SHORT", 0);
                LoaderManager.getInstance(activity).restartLoader(0, null, activity);
            }
        }
    }

    //Verses of this chapter that contain the typed text; an empty text gives the whole chapter
    static class VerseFilterProvider implements FilterQueryProvider {
        private final Verses activity;

        VerseFilterProvider(Verses activity) {
            this.activity = activity;
        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            // A null or empty query returns the full chapter, so clearing the search box brings
            // back every verse.
            if (constraint == null || constraint.length() == 0) {
                return activity.bibleDatabase.getVerses(activity.bookNumber, activity.chapterNumber);
            }
            // Non-empty text runs a search limited to the current book and chapter; the adapter
            // shows the resulting cursor.
            return activity.bibleDatabase.searchVerses(activity.bookNumber, activity.chapterNumber,
                    constraint.toString());
        }
    }

    //Swipe right opens the previous chapter, swipe left the next one
    static class ListTouchListener extends SwipeTouchListener {
        private final Verses activity;

        ListTouchListener(Context context, Verses activity) {
            super(context);
            this.activity = activity;
        }

        @Override
        public void onSwipeRight() {
            // A right swipe behaves like the prev arrow, a left swipe like the next arrow.
            activity.navigateChapter("prev");
        }

        @Override
        public void onSwipeLeft() {
            activity.navigateChapter("next");
        }
    }

    //Closing the search shows the whole chapter again and lets reading aloud start
    static class SearchMenuListener implements MenuItem.OnActionExpandListener {
        private final Verses activity;

        SearchMenuListener(Verses activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Returning true lets the search field expand.
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Clearing the query first, as the collapse would, runs the filter with no text.
            activity.searchView.setQuery("", false);
            // Clearing filtering here is what allows speakChapter and speakVerse to run again.
            activity.filtering = false;
            return true;
        }
    }

    //Shows the Facebook native banner in the footer; on error the AdMob ads are tried
    static class FacebookAdListener implements NativeAdListener {
        private final Verses activity;

        FacebookAdListener(Verses activity) {
            this.activity = activity;
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // On a Facebook error the chain moves to the AdMob step.
            activity.loadNativeAds();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            NativeBannerAd bannerAd = activity.bannerAd;
            // Only the ad this activity is holding is shown; a callback for any other ad is
            // ignored.
            if (bannerAd == null || bannerAd != ad) {
                return;
            }
            // Any earlier view registration is dropped before the new layout is registered.
            bannerAd.unregisterView();
            NativeAdLayout adLayout = (NativeAdLayout) LayoutInflater.from(activity).inflate(
                    R.layout.verses_native_banner, activity.adContainer, false);
            MediaView icon = adLayout.findViewById(R.id.verses_banner_icon);
            TextView title = adLayout.findViewById(R.id.verses_banner_title);
            TextView body = adLayout.findViewById(R.id.verses_banner_body);
            Button action = adLayout.findViewById(R.id.verses_banner_action);
            title.setText(bannerAd.getAdvertiserName());
            body.setText(bannerAd.getAdBodyText());
            action.setText(bannerAd.getAdCallToAction());

            LinearLayout choices = adLayout.findViewById(R.id.verses_banner_choices);
            // The ad choices control is placed in the layout's choices container.
            choices.addView(new AdOptionsView(activity, bannerAd, adLayout));

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(title);
            clickableViews.add(action);
            // Only the title and the action button respond to taps; the icon is passed as the ad's
            // media view.
            bannerAd.registerViewForInteraction(adLayout, icon, clickableViews);

            // Clearing the container first keeps only one ad in the footer.
            activity.adContainer.removeAllViews();
            activity.adContainer.addView(adLayout);
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    //Shows a loaded AdMob app-install ad in the footer
    static class AppInstallAdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
        private final Verses activity;

        AppInstallAdListener(Verses activity) {
            this.activity = activity;
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
            // Inflated without attaching so that binding completes before the view replaces the
            // footer contents.
            NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(activity)
                    .inflate(R.layout.verses_ad_app_install, activity.adContainer, false);
            activity.bindAppInstallAd(ad, adView);
            activity.adContainer.removeAllViews();
            activity.adContainer.addView(adView);
        }
    }

    //Shows a loaded AdMob content ad in the footer
    static class ContentAdListener implements NativeContentAd.OnContentAdLoadedListener {
        private final Verses activity;

        ContentAdListener(Verses activity) {
            this.activity = activity;
        }

        @Override
        public void onContentAdLoaded(NativeContentAd ad) {
            NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(activity)
                    .inflate(R.layout.verses_ad_content, activity.adContainer, false);
            // Same pattern as the app-install ad: inflate, bind, then replace the footer contents.
            activity.bindContentAd(ad, adView);
            activity.adContainer.removeAllViews();
            activity.adContainer.addView(adView);
        }
    }

    //When the AdMob native ad fails, the banner is shown instead
    static class AdLoadListener extends AdListener {
        private final Verses activity;

        AdLoadListener(Verses activity) {
            this.activity = activity;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // A native-ad failure falls back to the smart banner.
            activity.loadBannerAd();
        }
    }

    //The banner is the last ad tried; when it fails the footer is left empty
    static class BannerAdListener extends AdListener {
        private final Verses activity;

        BannerAdListener(Verses activity) {
            this.activity = activity;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // With the last option failed, the footer is left empty.
            activity.adContainer.removeAllViews();
        }
    }

    //Video events of the app-install ad; nothing to do when the video ends
    static class VideoLifecycleCallbacks extends VideoController.VideoLifecycleCallbacks {
        VideoLifecycleCallbacks(Verses activity) {
        }

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    //Sets language, speed and pitch once the TTS engine is ready, and enables reading aloud
    static class TtsInitListener implements TextToSpeech.OnInitListener {
        private final Verses activity;

        TtsInitListener(Verses activity) {
            this.activity = activity;
        }

        @Override
        public void onInit(int status) {
            // Settings are applied only on success and while an engine exists; on failure
            // speechEnabled stays false and the speak methods do nothing.
            if (status == TextToSpeech.SUCCESS && activity.speech != null) {
                // The language string, taken from preferences or the tts_lang resource, becomes a
                // Locale.
                activity.speech.setLanguage(new Locale(activity.audioLanguage));
                activity.speech.setSpeechRate((float) activity.audioSpeed);
                activity.speech.setPitch((float) activity.voicePitch);
                // Set last, so speaking starts only after language, rate and pitch are in place.
                activity.speechEnabled = true;
            }
        }
    }

    //Restores the sound button colour once nothing is left to speak
    static class SpeechDoneRunnable implements Runnable {
        private final Verses activity;

        SpeechDoneRunnable(Verses activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // onDone fires for each verse, so the colour is restored only when the engine reports
            // nothing left to speak.
            if (activity.speech != null && !activity.speech.isSpeaking()) {
                activity.soundButton.setColorFilter(
                        activity.getResources().getColor(R.color.colorPrimary));
            }
        }
    }
}
