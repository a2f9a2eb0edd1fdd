/*
 * Shows the chapters of one book as a grid of numbers and opens the reading screen for the chapter
 * the user taps. onCreate reads the book from the launching intent, starts a loader whose cursor
 * feeds the grid adapter, and marks the chapter held in reference. onLoadFinished stores the
 * chapter count, which each click passes on with the book and chosen chapter. The options menu
 * switches to other screens, toggles the night mode kept in preferences, or opens rating, sharing,
 * feedback and link actions. When needsRelease is set, the interstitial is released in onStop and
 * onDestroy.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.ChapterAdapter;
import ads.InterstitialAds;
import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.BaseActivity;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.common.PrataAjudan;

import java.util.ArrayList;

public class AntioquCarreir extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Grid of chapter numbers; it is only assigned when the launching intent has extras.
     */
    private GridView gridView;
    /**
     * Title text in the custom action bar view; it stays null when there are no extras or no
     * action bar, so the click listener below is skipped.
     */
    private TextView titleView;
    private Integer bookNumber;
    private String bookName;
    private ChapterAdapter adapter;
    private int modType;
    /**
     * Row count of the latest loaded cursor, sent to the reading screen as "ChapQuant"; it stays
     * null until the first load finishes.
     */
    private Integer chapterCount;
    /**
     * Holder of the last row view built by getView, cleared in onDestroy.
     */
    private ChapterAdapter.ViewHolder viewHolder;
    private TextView selectedChapter;
    /**
     * Non-zero when this screen was opened with the "Daily" extra; a chapter click then finishes
     * this screen before starting the next one.
     */
    private Integer dailyFlag;
    private int fontSize;
    /**
     * Chapter text to highlight, matched against each cell's text and parsed as a number to scroll
     * the grid.
     */
    private String reference;
    /**
     * Set once the title has been tapped to show an interstitial, so that onStop and onDestroy
     * release it.
     */
    private boolean needsRelease;
    private Dialog dialog;

    //--Basic Cursor Adapter settings
    String[] fromColumns = {"capitulo"};
    int[] toIds = {R.id.hvkgajAndas};


    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor){
        // A closed or null cursor is ignored, so the adapter and chapterCount keep their previous
        // values.
        if (cursor != null && !cursor.isClosed()) {
            adapter.swapCursor(cursor);
            chapterCount = cursor.getCount();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.provin_sacerdo);
        bibleHelper.setupWindow(context, getWindow());


        //---reset session ---
        OfertasPorta.sessionState = 0;

        final ActionBar actionBar = getSupportActionBar();
        if(analyticsTracker !=null){
            analyticsTracker.logScreen(this, "Chapters");
        }

        Bundle extras = getIntent().getExtras();
        if(extras !=null){

            bookNumber = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            // Loader id 112 with this activity as callbacks; forceLoad makes the loader query at
            // once and not wait for content changes.
            LoaderManager.getInstance(this).initLoader(112,null,this).forceLoad();

            // Computed before the adapter exists, so getView can compare each cell's text with it
            // from the first draw.
            reference = bibleHelper.getReference(context, bookName);
            //---Get the saved settings
            modType = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            fontSize = preferences.getInt("fontSize",0);
            int shortcut = preferences.getInt("ShorcutInstalled",0);
            int numRun = preferences.getInt("numRun",0);
            int rateMeCall = preferences.getInt("rateMeCall",0);


            //----Rate Dialog---
            if(numRun>=2){
                if((numRun%2) == 0 && rateMeCall==0){

                    dialog = bibleHelper.createDialog(context,"dial");

                }else if(shortcut!= bibleHelper.getShortcutState(context) && bibleHelper.shouldShowShortcut(context)){
                    //--Start shortcut creation---
                    bibleHelper.createShortcut(context);
                }
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                // The default title is hidden because the inflated custom view below carries the
                // book name.
                actionBar.setDisplayShowTitleEnabled(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                View v = inflater.inflate(R.layout.injust_etern, null);
                titleView = v.findViewById(R.id.fuzdsbPassas);

                actionBar.setCustomView(v);
                actionBar.setDisplayShowCustomEnabled(true);

                titleView.setText(bookName);

            }

            gridView = findViewById(R.id.eestenFlorest);

            gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            // No cursor is passed yet; onLoadFinished swaps one in when the query returns.
            adapter = new ChapterAdapter(this, R.layout.colosso_caira, null,
                    fromColumns, toIds, 2) {


                /*
                 * Returns the view for the specific position in the GridView.
                 */
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Retrieve the  row view
                    View row = super.getView(position, convertView, parent);

                    // The holder is read from the row's tag, so a row without one keeps its
                    // default look.
                    viewHolder = (ChapterAdapter.ViewHolder) row.getTag();

                    if (viewHolder != null) {

                        TextView view = viewHolder.textView;

                        // The cell whose text equals reference is checked in the single-choice
                        // grid and drawn with the highlight background and white text; every other
                        // cell is reset, which also clears the styles a recycled view may carry.
                        if (view.getText().toString().equals(reference)) {
                            gridView.setItemChecked(position, true);
                            view.setBackground(ContextCompat.getDrawable(context,R.drawable.davamse_sacer));
                            view.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            view.setBackground(ContextCompat.getDrawable(context,R.drawable.crist_enquant));
                            view.setTextColor(getResources().getColor(R.color.dbeberemAcoites));
                        }
                    }

                    return row;
                }
            };

            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The chapter number is read back from the cell's text, not from the cursor,
                    // so the text must parse as an integer or valueOf throws.
                    selectedChapter = view.findViewById(R.id.hvkgajAndas);

                    Integer chapterVal = Integer.valueOf(selectedChapter.getText().toString());


                    view.setSelected(true);
                    // Highlights the tapped cell at once, before the next screen opens.
                    selectedChapter.setBackgroundResource(R.drawable.elevado_deixalo);
                    selectedChapter.setTextColor(getResources().getColor(android.R.color.white));

                    //---Store the last visited chapter of this book
                    SharedPreferences.Editor editor = preferences.edit();
                    // Keyed by "last" plus the book name, so each book remembers its own last
                    // chapter as a string, for example chapter 7 of a book is stored as "7" under
                    // that book's key.
                    editor.putString("last"+bookName, String.valueOf(chapterVal));
                    editor.apply();



                    Intent intent = new Intent(AntioquCarreir.this, PerpleDario.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterVal);
                    // chapterCount is null if the loader has not finished yet, and then no count
                    // goes to the reading screen.
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);

                    if(dailyFlag!=0){
                        // With the "Daily" extra this screen finishes first, so going back from
                        // the reading screen skips it.
                        finish();
                    }

                    startActivity(intent);

                }
            });

        }

        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Shows the interstitial for the current book and records that it must be
                    // released later.
                    InterstitialAds.INSTANCE.show(context,bookNumber);
                    needsRelease = true;
                }
            });
        }

        if(reference!=null){
            // Posted to the grid's message queue so it runs after the current setup work;
            // setSelection takes a zero-based position, so reference "5" scrolls to position 4.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(reference) - 1);
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Dividers between menu groups are turned on before inflation.
        MenuCompat.setGroupDividerEnabled(menu,true);
        getMenuInflater().inflate(R.menu.cabeca_despe,menu);
        //---find the menu items whose visibility or title depends on settings
        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem homeItem = menu.findItem(R.id.menu_home);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        homeItem.setVisible(true);
        // Store and video entries are hidden unless the helper reports them enabled for their
        // keys.
        if(!bibleHelper.isEnabled(context,"str")){
            storeItem.setVisible(false);
        }
        if(!bibleHelper.isEnabled(context,"vid")){
            videoItem.setVisible(false);
        }
        // In night mode the toggle item gets the alternate title from resources.
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            night.setTitle(getResources().getString(R.string.sordensEnten));
        }
        return true;
    }

    /*--Recycle GC support--*/
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // Detaches the cursor from the adapter; the loader manager handles the cursor it owns.
            adapter.swapCursor(null);
        }
        if (gridView != null) {
            gridView.setAdapter(null);
        }
        if (viewHolder != null) {
            viewHolder = null;
        }

        if(needsRelease){
            // Also released here in case onStop did not run.
            InterstitialAds.INSTANCE.release();
        }

        if (dialog != null) {
            // Dismisses the dialog created in onCreate so it does not outlive the activity.
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Branches that assign intent fall through to startActivity at the end; branches that act
        // on their own return early.
        Intent intent;

        if (id == R.id.menu_home) {
            // Home Activity
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Home");
            }

            intent = new Intent(AntioquCarreir.this, BaalinMuitos.class);


        }else if (id == R.id.menu_fav) {
            // favorites Activity
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Favorites");
            }


            intent = new Intent(AntioquCarreir.this, DespidAssiria.class);


        }else if (id == R.id.menu_notes) {
            // Notes Activity
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Notes");
            }

            intent = new Intent(AntioquCarreir.this, ImpiedaProfeci.class);


        }else if (id == R.id.menu_high) {
            // Marked verses Activity
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Marked");
            }

            intent = new Intent(AntioquCarreir.this, ResgateZsioh.class);


        }else if (id == R.id.menu_daily) {
            // Daily Verse Activity
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Daily");
            }

            intent = new Intent(AntioquCarreir.this, FareiMaravil.class);

            // The helper returns the daily verse as a list of strings read by fixed position: 0
            // count, 1 text, 2 book id, 3 book name, 4 verse, 5 chapter, 7 background image. An
            // empty list starts the screen without these extras.
            ArrayList<String> dailyVerse = bibleHelper.getDailyVerse(context);

            if(dailyVerse.size()>0){

                int chapterQuant = Integer.parseInt(dailyVerse.get(0));
                String verseText = dailyVerse.get(1);
                int bookId = Integer.parseInt(dailyVerse.get(2));
                // This local bookName hides the field only inside this branch.
                String bookName = dailyVerse.get(3);
                int verse = Integer.parseInt(dailyVerse.get(4));
                int chapterNumber = Integer.parseInt(dailyVerse.get(5));
                int imgId = Integer.parseInt(dailyVerse.get(7));

                intent.putExtra("ChapQuant", chapterQuant);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", verse);
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imgId);
                intent.putExtra("from","daily");
            }

        }else if (id == R.id.menu_random) {
            // random verse
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Random");
            }

            intent = new Intent(AntioquCarreir.this, FareiMaravil.class);

        }else if (id == R.id.menu_night) {
            // toggle mode
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Night");
            }
            //---Switch between the light (1) and dark (2) night modes
            if ((modType != AppCompatDelegate.MODE_NIGHT_YES) && (modType == AppCompatDelegate.MODE_NIGHT_NO)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            }else{
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            }
            //---Store the vars again
            preferences.edit().putInt("modType",modType).apply();

            //---Start activity to apply theme
            recreate();

            // Returns here because recreate already rebuilds the screen and there is nothing to
            // start.
            return true;
        }else if (id == R.id.menu_rateus) {

            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Rate Us");
            }
            bibleHelper.rateApp(context);
            return true;

        }else if (id == R.id.menu_more) {
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "More apps");
            }

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.ainvoqueJecoli)));


        }else if(id == R.id.menu_feedback){
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Feedback");
            }

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.sdeitaSobrem)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wrcmfaMalhado)+": " + getPackageName());

            // The message/rfc822 type limits the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");

            intent =  Intent.createChooser(emailIntent, getResources().getString(R.string.mproveitYdavq));

        }else if (id == R.id.menu_settings) {
            // Settings Activity
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Settings");
            }

            intent = new Intent(AntioquCarreir.this, CompaixMorrer.class);

        }else if (id == R.id.menu_ads) {
            if(analyticsTracker !=null) {
                analyticsTracker.logEvent(context, "Chapter menu", "Click", "Remove ads");
            }

            String ac = context.getResources().getString(R.string.dysconGilgal);
            String nbc = context.getResources().getString(R.string.nbondaEstupid);

            // If either resource string is empty, the screen does not open and the tap is
            // consumed.
            if (ac.equals("") || nbc.equals("")) {
                return true;
            }
            intent = new Intent(AntioquCarreir.this, EntendiFiliste.class);

        }else if (id == R.id.menu_share) {
            // Share app
            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Share app");
            }

            //---use an implicit intent---
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jouvilFicava));
            // The text is the resource message, a newline, and the store page address built from
            // this package's name.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dantesCostas) + '\n' + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            sharingIntent.setType("text/plain");

            intent = Intent.createChooser(sharingIntent, getResources().getString(R.string.cmaldicPoderse));

        }else if(id == R.id.menu_store){

            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Store");
            }
            bibleHelper.openLink(context,"str");
            return true;
        }else if(id == R.id.menu_video){

            if(analyticsTracker !=null){
                analyticsTracker.logEvent(context,"Chapter menu","Click", "Video");
            }
            bibleHelper.openLink(context,"vid");
            return true;
        }else if (id == android.R.id.home) {
            // The up button behaves like back, and the superclass then gets the item too.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }else{
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Whenever the activity is restarted from the stopped state it finishes and starts again
        // with its original intent, so onCreate runs anew with the same extras.
        this.finish();
        this.startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        //---apply the updated font size
        String fontFactor = "1."+fontSize+"f";
        bibleHelper.applyFontScale(this,getResources().getConfiguration(),Float.parseFloat(fontFactor));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the interstitial whenever this screen stops after the title was tapped.
        if(needsRelease){
            InterstitialAds.INSTANCE.release();
        }
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id,@Nullable Bundle args){
        Uri uri = PrataAjudan.getInstance().chaptersUri;
        // The query has no projection, selection or arguments; the book number goes in the
        // sortOrder argument, which is the only value in the query that depends on the book.
        return new CursorLoader(this,uri,null,null,null,String.valueOf(bookNumber));
    }


    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader){
        if (adapter != null) {
            // swapCursor returns the cursor it replaced, which is closed here because the loader
            // is being reset.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

}
