/*
 * Shows the home screen: a grid of book names loaded by loader 112 from one of three content URIs
 * held by the PrataAjudan singleton, picked by three tab views. selectTab sets currentUri,
 * highlights the tab and schedules a delayed scroll toward the last opened book. The tab click
 * listeners save the tab, call selectTab and restart the loader, whose cursor onLoadFinished swaps
 * into the BookCursorAdapter. Swipes go through navigate, which clicks the neighbouring tab.
 * onCreate also reads saved preferences, counts launches for rating dialogs and a one-time alarm,
 * and onResume applies the font scale and opens any pending ExtraData screen; the options menu and
 * the back dialog lead to other screens, links or exit.
 */
package biblia.joao.ferreira.almeida.virtual;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.common.PrataAjudan;
import biblia.joao.ferreira.almeida.virtual.propihirao.AntioquCarreir;
import biblia.joao.ferreira.almeida.virtual.propihirao.DespidAssiria;
import biblia.joao.ferreira.almeida.virtual.propihirao.EntendiFiliste;
import biblia.joao.ferreira.almeida.virtual.propihirao.FareiMaravil;
import biblia.joao.ferreira.almeida.virtual.propihirao.ImpiedaProfeci;
import biblia.joao.ferreira.almeida.virtual.propihirao.ResgateZsioh;

import pub.devrel.easypermissions.EasyPermissions;
import adapters.BookCursorAdapter;
import gestures.SwipeTouchListener;

import java.util.ArrayList;

/**
 * Acts as its own loader callback, so loader 112 reports cursors for the book grid back to this
 * activity.
 */
public class BaalinMuitos extends BaseActivity implements
      LoaderManager.LoaderCallbacks<Cursor>
{

   /**
    * Parsed from a string resource in onCreate; selectTab uses it to split lastBook between the
    * oldBooksUri and newBooksUri lists. Being static, it keeps the last value set by any instance.
    */
   public static int bookCount;

   private BookCursorAdapter.Listener adapterListener;
   /**
    * URI the loader queries; set by selectTab from the PrataAjudan singleton and compared by
    * identity in navigate, so it must only ever hold one of those same objects.
    */
   private Uri currentUri;
   private BookCursorAdapter bookAdapter;
   private TextView tabOneView;
   private TextView tabTwoView;
   private TextView tabThreeView;
   private TextView titleView;
   private TextView selectedBookView;
   private GridView bookGrid;
   /**
    * Id of the last opened book, read from the "lastBook" preference in onCreate; item clicks
    * write the preference, not this field.
    */
   private int lastBook;
   /**
    * AppCompatDelegate night mode stored as "modType"; it decides the night menu title and which
    * way the night toggle goes.
    */
   private int displayMode;
   /**
    * Value of the "fontSize" preference, turned into a scale factor in onResume.
    */
   private int fontSize;
   /**
    * Editor shared by the tab and item click listeners; each change is applied right after it is
    * put.
    */
   private SharedPreferences.Editor prefsEditor;

   /**
    * Dialogs are kept in fields so onDestroy can dismiss any that are still open.
    */
   private Dialog exitDialog;
   private Dialog playDialog;
   private Dialog toolDialog;

   /**
    * Origin passed in the "Ref" extra; "nulo" is used when the extra is missing or empty.
    */
   private String reference = "nulo";
   /**
    * Pending screen name read from "ExtraData"; onResume opens the matching screen once and then
    * clears it.
    */
   private String extraData;
   /**
    * Last scroll task posted by scrollToPosition, kept so onPause and onDestroy can remove it
    * before it runs.
    */
   private Runnable scrollRunnable;

   /**
    * The cursor column "nombre" is paired by position with the view id in toViewIds, so each
    * cell's text view shows that column.
    */
   private final String[] fromColumns = new String[]{"nombre"};

   private final int[] toViewIds = new int[]{R.id.linclinaNhgvm};

   /**
    * Set at the start of onCreate; the back dialog guard, permission checks and loader calls use
    * it.
    */
   private AppCompatActivity activity;

   /**
    * Posts the scroll 500 ms later so the grid has laid out its items first. For position 6 it
    * selects item 5, then smooth-scrolls so item 4 sits at the top over 120 ms; position 0 or less
    * does nothing. The runnable goes into scrollRunnable so it can be cancelled; a null grid is
    * ignored.
    */
   public void scrollToPosition(final GridView grid, final int position)
   {
      if (grid != null)
      {
         grid.postDelayed(scrollRunnable = new Runnable()
         {
            @Override
            public void run()
            {
               if (position > 0)
               {
                  grid.setSelection(position - 1);
                  grid.smoothScrollToPositionFromTop((position - 2), 0, 120);
               }
            }
         }, 500);
      }
   }

   /**
    * Maps a tab key to the tab to highlight, the URI to load and where to scroll. It does not
    * reload, so callers restart loader 112 afterwards, or, in onCreate, call initLoader right
    * after. Unknown keys fall to the default case, the same as "nztroaNazir".
    */
   public void selectTab(String tab, GridView grid)
   {
      int check;
      switch (tab)
      {
         case "nztroaNazir":
            check = 2;
            break;
         case "ifamiliPreocup":
            check = 0;
            break;
         case "vmesmasLouvar":
            check = 1;
            break;
         default:
            check = -1;
      }
      switch (check)
      {

         // Second tab shows oldBooksUri. lastBook is used as is unless it is above bookCount, then
         // the list starts at the top; with bookCount 39, lastBook 12 scrolls to 12 and lastBook
         // 45 to 0.
         case 0:
            tabTwoView.setBackgroundResource(R.drawable.servir_revela);
            tabThreeView.setBackgroundResource(0);
            tabOneView.setBackgroundResource(0);
            tabOneView.setTextColor(Color.WHITE);
            tabThreeView.setTextColor(Color.WHITE);
            tabTwoView.setTextColor(getResources().getColor(R.color.kquerubeAcabad));
            currentUri = PrataAjudan.getInstance().oldBooksUri;
            if (lastBook > bookCount)
            {
               scrollToPosition(grid, 0);
            }
            else
            {
               scrollToPosition(grid, lastBook);
            }
            break;

         // Third tab shows newBooksUri, whose positions are offset by bookCount; with bookCount
         // 39, lastBook 45 gives position 6 while lastBook 12 gives 0.
         case 1:
            tabThreeView.setBackgroundResource(R.drawable.servir_revela);
            tabOneView.setBackgroundResource(0);
            tabTwoView.setBackgroundResource(0);
            tabOneView.setTextColor(Color.WHITE);

            tabThreeView.setTextColor(getResources().getColor(R.color.kquerubeAcabad));

            tabTwoView.setTextColor(Color.WHITE);

            currentUri = PrataAjudan.getInstance().newBooksUri;
            if (lastBook < bookCount)
            {
               scrollToPosition(grid, 0);
               break;
            }
            else
            {
               scrollToPosition(grid, lastBook - bookCount);
            }
            break;

         // First tab and any unknown key show booksUri and scroll straight to lastBook.
         default:
            tabOneView.setBackgroundResource(R.drawable.servir_revela);
            tabThreeView.setBackgroundResource(0);
            tabTwoView.setBackgroundResource(0);
            tabOneView.setTextColor(getResources().getColor(R.color.kquerubeAcabad));
            tabThreeView.setTextColor(Color.WHITE);
            tabTwoView.setTextColor(Color.WHITE);
            currentUri = PrataAjudan.getInstance().booksUri;
            scrollToPosition(grid, lastBook);
            break;
      }
   }

   /**
    * Moves one tab along the cycle first, second, third, first for "next", or backwards for
    * "prev", by performing a click, so the target tab's listener saves, selects and reloads. If
    * currentUri matches none of the three fields, or where is any other string, nothing happens.
    */
   public void navigate(String where)
   {
      switch (where)
      {
         case "prev":
            if (currentUri == PrataAjudan.getInstance().booksUri)
            {
               tabThreeView.performClick();
            }
            else if (currentUri == PrataAjudan.getInstance().oldBooksUri)
            {
               tabOneView.performClick();
            }
            else if (currentUri == PrataAjudan.getInstance().newBooksUri)
            {
               tabTwoView.performClick();
            }
            break;
         case "next":
            if (currentUri == PrataAjudan.getInstance().booksUri)
            {
               tabTwoView.performClick();
            }
            else if (currentUri == PrataAjudan.getInstance().oldBooksUri)
            {
               tabThreeView.performClick();
            }
            else if (currentUri == PrataAjudan.getInstance().newBooksUri)
            {
               tabOneView.performClick();
            }
            break;
      }
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
   {
      // Swap the new cursor in
      if (cursor != null && !cursor.isClosed())
      {
         bookAdapter.swapCursor(cursor);
      }
   }

   /**
    * Alert the user to make sure he wants to exit
    */
   @Override
   public void onBackPressed()
   {
      // A new dialog is built on every back press instead of finishing the activity, replacing the
      // one held in exitDialog.
      exitDialog = new Dialog(this, R.style.popupRationaleStyle);
      exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      exitDialog.setCancelable(true);

      final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.esmagad_permite, null);

      final Button yesBtn = layout.findViewById(R.id.yes);
      final Button moreBtn = layout.findViewById(R.id.more);
      final Button noBtn = layout.findViewById(R.id.no);
      final ImageView close = layout.findViewById(R.id.westupiAinfq);

      exitDialog.setContentView(layout);

      // The dialog is shown only while the activity is alive and not finishing; the button
      // listeners are attached afterwards, before any click can arrive.
      if (activity != null && !activity.isFinishing())
      {
         exitDialog.show();
      }

      // Marks the app inactive, then finishAffinity closes this activity and every activity below
      // it in the task.
      yesBtn.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            exitDialog.dismiss();
            exitDialog.cancel();
            bibleHelper.setAppActive(getApplicationContext(), false);
            finishAffinity();
         }
      });

      // Logs the choice, opens the ainvoqueJecoli link with ACTION_VIEW, then exits the same way
      // as the yes button.
      moreBtn.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            exitDialog.dismiss();
            exitDialog.cancel();
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Exit menu", "Button", "More");
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.ainvoqueJecoli)));
            startActivity(intent);
            bibleHelper.setAppActive(getApplicationContext(), false);
            finishAffinity();
         }
      });

      // No and the close icon only dismiss the dialog and keep the activity open.
      noBtn.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            exitDialog.dismiss();
         }
      });

      close.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            if (exitDialog != null) exitDialog.dismiss();
         }
      });
   }

   /**
    * Builds the screen in a fixed order: read preferences and permissions, do the launch
    * bookkeeping, set up the action bar, select the saved tab before initLoader so onCreateLoader
    * sees currentUri, then attach the adapter and listeners.
    */
   @SuppressLint("ClickableViewAccessibility")
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.esforce_magist);
      activity = this;
      bibleHelper.setupWindow(context, getWindow());

      tabOneView = findViewById(R.id.nztroaNazir);
      tabTwoView = findViewById(R.id.ifamiliPreocup);
      tabThreeView = findViewById(R.id.vmesmasLouvar);
      // The resource must hold an integer string; parseInt throws otherwise.
      bookCount = Integer.parseInt(context.getString(R.string.uoetkhOferece));
      LinearLayout adLayout = findViewById(R.id.zdivulgaOuvird);
      // With fewer than 30 books the layout held in adLayout is set to GONE, which also frees its
      // space.
      if (bookCount < 30)
      {
         adLayout.setVisibility(View.GONE);
      }

      // get the default preferences
      final SharedPreferences launchSettings = PreferenceManager.getDefaultSharedPreferences(this);
      // verTime and the permission flags come from launchSettings; the other values are read from
      // preferences.
      OfertasPorta.verseFormat = preferences.getString("umeditaFerroes", "DEFAULT");
      fontSize = preferences.getInt("fontSize", 0);
      lastBook = preferences.getInt("lastBook", 0);
      String lastTab = preferences.getString("lastTab", "nztroaNazir");
      int numRun = preferences.getInt("numRun", 0);
      int rateNow = preferences.getInt("rateMeNow", 0);
      int rateTool = preferences.getInt("rateMeTool", 0);
      int isAlarm = preferences.getInt("isAlarm", 0);
      displayMode = preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
      String verTime = launchSettings.getString("verTime", bibleHelper.getDefaultVerseTime());
      extraData = preferences.getString("ExtraData", "");

      // get permissions grants
      boolean locGranted = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
      boolean stateGranted = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
      // check android version
      boolean drawGranted;
      // The overlay permission check exists only from API 23 (M); older versions are recorded as
      // not granted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {// android 6 and newer
         // get overlay permission grant
         drawGranted = Settings.canDrawOverlays(context);
      }
      else
      {
         drawGranted = false;
      }
      // The current grant states are written on every launch, overwriting earlier values.
      launchSettings.edit().putBoolean("pref_perm_location", locGranted).apply();
      launchSettings.edit().putBoolean("pref_perm_state", stateGranted).apply();
      launchSettings.edit().putBoolean("pref_perm_overlay", drawGranted).apply();
      // setup the preferences if necessary
      PreferenceManager.setDefaultValues(this, R.xml.pref, false);
      prefsEditor = preferences.edit();

      AppCompatDelegate.setDefaultNightMode(displayMode);
      // try to get reference
      final Bundle extras = getIntent().getExtras();
      // A missing or empty "Ref" extra becomes "nulo", so the equals calls below never see null.
      if (extras != null && !extras.isEmpty())
      {
         reference = extras.getString("Ref");
      }
      if (reference == null || reference.isEmpty())
      {
         reference = "nulo";
      }
      bibleHelper.init(context.getApplicationContext());
      bibleHelper.startServices(context.getApplicationContext());
      // log the screen view
      if (analyticsTracker != null)
      {
         analyticsTracker.logScreen(this, "Home");
      }

      // Launch bookkeeping runs only when Ref is "Splash" or "IntroActivity"; numRun is
      // incremented and saved first so the checks below see the new count.
      if (reference.equals("Splash") || reference.equals("IntroActivity"))
      {
         numRun += 1;
         preferences.edit().putInt("numRun", numRun).apply();

         // The alarm is set once: only while isAlarm is 0 and the tbhrypEstarm string is "1",
         // after which isAlarm is saved as 1.
         if (isAlarm == 0 && getResources().getString(R.string.tbhrypEstarm).equals("1"))
         {
            // verTime is split as "hour:minute"; parsing to int and rejoining drops leading zeros,
            // so "07:05" is passed on as "7:5".
            final String[] timeParts = verTime.split(":");
            final int minute = Integer.parseInt(timeParts[1]);
            final int hour = Integer.parseInt(timeParts[0]);

            bibleHelper.setAlarm(1, hour + ":" + minute, context, "day",
                  "ardiamminis.FronteiLivra", 1, "verTime");
            preferences.edit().putInt("isAlarm", 1).apply();
         }

         // ask for tool review on every second run
         if ((rateTool == 0) && (numRun >= 2) && (numRun % 2 == 0))
         {
            toolDialog = bibleHelper.createDialog(context, "tool");
         }

         // play dialog only on selected runs
         if ((rateNow == 0) && (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 ||
               numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45))
         {
            // On runs 3, 5, 7, 11, 15, 19, 23, 27, 33, 39 or 45 with rateNow 0, the play dialog
            // also needs canShowPlayDialog to agree and analyticsTracker to exist.
            if (bibleHelper.canShowPlayDialog(context))
            {
               if (reference != null && analyticsTracker != null)
               {
                  playDialog = bibleHelper.buildPlayDialog(context, this);
               }
            }
         }
      }

      // Replaces the plain title with a custom view; titleView from that view later gets its own
      // click listener.
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         final View actionBarView = LayoutInflater.from(this).inflate(R.layout.injust_etern, null);
         titleView = actionBarView.findViewById(R.id.fuzdsbPassas);
         actionBar.setDisplayShowTitleEnabled(false);
         actionBar.setCustomView(actionBarView);
         actionBar.setDisplayShowCustomEnabled(true);
         actionBar.setElevation(0);
         titleView.setText(getResources().getString(R.string.qcercaXrbyh));
      }
      // Initialize ListAdapter and setup the Grid
      bookGrid = findViewById(R.id.tsagradoZedequ);
      bookGrid.setTextFilterEnabled(true);
      // Single choice mode keeps at most one book checked in the grid.
      bookGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
      // Restores the saved tab, which sets currentUri and schedules the scroll before the loader
      // is created.
      selectTab(lastTab, bookGrid);
      // Loader 112 is created here and restarted by each tab listener; the adapter below starts
      // with no cursor and gets one in onLoadFinished.
      LoaderManager.getInstance(activity).initLoader(112, null, this);

      // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor for content changes.
      bookAdapter = new BookCursorAdapter(context, R.layout.jesus_caminho, null, fromColumns, toViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER)
      {
      };

      bookGrid.setAdapter(bookAdapter);
      // tab selection
      tabOneView.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            bibleHelper.smoothScroll(bookGrid, 1000);
            prefsEditor.putString("lastTab", "nztroaNazir").apply();
            selectTab("nztroaNazir", bookGrid);
            LoaderManager.getInstance(activity).restartLoader(112, null, BaalinMuitos.this);
         }
      });
      tabTwoView.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            bibleHelper.smoothScroll(bookGrid, 1000);
            prefsEditor.putString("lastTab", "ifamiliPreocup").apply();
            selectTab("ifamiliPreocup", bookGrid);
            LoaderManager.getInstance(activity).restartLoader(112, null, BaalinMuitos.this);
         }
      });
      tabThreeView.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            bibleHelper.smoothScroll(bookGrid, 1000);
            prefsEditor.putString("lastTab", "vmesmasLouvar").apply();
            selectTab("vmesmasLouvar", bookGrid);
            LoaderManager.getInstance(activity).restartLoader(112, null, BaalinMuitos.this);
         }
      });

      // Setup on item click listener for the books grid
      bookGrid.setOnItemClickListener(new OnItemClickListener()
      {
         // The row id, cast to int, is saved as "lastBook" and passed as "Book" with the cell's
         // text as "BookName"; selectTab later compares lastBook with bookCount to restore the
         // scroll.
         @Override
         public void onItemClick(AdapterView parent, View v, int position, long id)
         {
            selectedBookView = v.findViewById(R.id.linclinaNhgvm);
            final String selectedBook = selectedBookView.getText().toString();
            prefsEditor.putInt("lastBook", (int) id);
            prefsEditor.apply();
            v.setSelected(true);
            final Intent bookIntent = new Intent(BaalinMuitos.this, AntioquCarreir.class);
            bookIntent.putExtra("Book", (int) id);
            bookIntent.putExtra("BookName", selectedBook);
            startActivity(bookIntent);
         }
      });
      titleView.setOnClickListener(new View.OnClickListener()
      {
         // Acts only when analyticsTracker exists: logs the click and builds the play dialog.
         @Override
         public void onClick(View view)
         {
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home title", "Click", "Play");
               playDialog = bibleHelper.buildPlayDialog(context, BaalinMuitos.this);
            }
         }
      });

      // swipe gesture for grid
      bookGrid.setOnTouchListener(new SwipeTouchListener(this)
      {
         // Swiping right goes to the previous tab and swiping left to the next, through navigate.
         @Override
         public void onSwipeRight()
         {
            navigate("prev");
         }

         @Override
         public void onSwipeLeft()
         {
            navigate("next");
         }
      });

      // Ads are set up last, with the key from OfertasPorta.
      bibleHelper.setupAds(OfertasPorta.getKey());
   }

   @Override
   public boolean onCreateOptionsMenu(final Menu menu)
   {
      // Store and video items are hidden unless bibleHelper enables "str" and "vid"; in night mode
      // the night item gets the sordensEnten title.
      MenuCompat.setGroupDividerEnabled(menu, true);
      final MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.cabeca_despe, menu);
      final MenuItem night = menu.findItem(R.id.menu_night);
      final MenuItem store = menu.findItem(R.id.menu_store);
      final MenuItem video = menu.findItem(R.id.menu_video);
      if (!bibleHelper.isEnabled(context, "str"))
      {
         store.setVisible(false);
      }
      if (!bibleHelper.isEnabled(context, "vid"))
      {
         video.setVisible(false);
      }
      if (displayMode == AppCompatDelegate.MODE_NIGHT_YES)
      {
         night.setTitle(getResources().getString(R.string.sordensEnten));
      }
      return true;
   }

   /**
    * Releases helper resources, detaches the adapter and its cursor, closes dialogs and removes a
    * pending scroll so it cannot run on a destroyed grid.
    */
   @Override
   public void onDestroy()
   {
      super.onDestroy();
      bibleHelper.release(false, this);
      extraData = null;
      if (bookGrid != null)
      {
         bookGrid.setAdapter(null);
      }
      if (bookAdapter != null)
      {
         // swapCursor(null) leaves the old cursor open; closing it is left to the loader.
         bookAdapter.swapCursor(null);
      }
      if (adapterListener != null)
      {
         adapterListener = null;
      }
      if (exitDialog != null)
      {
         exitDialog.dismiss();
         exitDialog.cancel();
      }
      if (playDialog != null)
      {
         playDialog.dismiss();
         playDialog.cancel();
      }
      if (toolDialog != null)
      {
         toolDialog.dismiss();
         toolDialog.cancel();
      }
      if (bookGrid != null && scrollRunnable != null)
      {
         bookGrid.removeCallbacks(scrollRunnable);
      }
      // Clears ExtraData in the "BiblePreferences" file so a stale value is not picked up on the
      // next launch.
      getApplicationContext().getSharedPreferences("BiblePreferences", MODE_MULTI_PROCESS)
            .edit().putString("ExtraData", "").apply();
   }

   /**
    * Screen-opening items assign intent and break to the single startActivity at the end; items
    * that act directly or are refused return early. Every path, unknown ids included, reports the
    * item as handled.
    */
   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      // Handle item selection
      final Intent intent;
      switch (item.getItemId())
      {
         case R.id.menu_settings:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Settings");
            }
            intent = new Intent(this, CompaixMorrer.class);
            break;

         case R.id.menu_daily:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Chapter menu", "Click", "Daily");
            }
            intent = new Intent(this, FareiMaravil.class);
            // getDailyVerse returns strings by position: 0 chapter count, 1 text, 2 book id, 3
            // book name, 4 verse, 5 chapter, 7 image background. An empty list opens FareiMaravil
            // with no extras.
            final ArrayList<String> params = bibleHelper.getDailyVerse(context);
            if (params.size() > 0)
            {
               final int chapters = Integer.parseInt(params.get(0));
               final String text = params.get(1);
               final int book = Integer.parseInt(params.get(2));
               final String name = params.get(3);
               final int verse = Integer.parseInt(params.get(4));
               final int chapter = Integer.parseInt(params.get(5));
               final int imageBackground = Integer.parseInt(params.get(7));
               intent.putExtra("ChapQuant", chapters);
               intent.putExtra("v_text", text);
               intent.putExtra("b_name", name);
               intent.putExtra("v_number", verse);
               intent.putExtra("c_number", chapter);
               intent.putExtra("b_id", book);
               intent.putExtra("imgBg", imageBackground);
               intent.putExtra("from", "daily");
            }
            break;

         case R.id.menu_ads:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Remove ads");
            }

            // Returns without opening anything if either the dysconGilgal or the nbondaEstupid
            // string is empty.
            if (getResources().getString(R.string.dysconGilgal).equals("") || getResources().getString(R.string.nbondaEstupid).equals(""))
            {
               return true;
            }
            intent = new Intent(this, EntendiFiliste.class);
            break;

         case R.id.menu_night:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Night");
            }
            // Any mode other than MODE_NIGHT_NO, such as follow-system, switches to NO; only NO
            // switches to YES. The choice is saved as "modType" and recreate rebuilds the
            // activity, whose onCreate applies it again.
            if (displayMode == AppCompatDelegate.MODE_NIGHT_YES || displayMode != AppCompatDelegate.MODE_NIGHT_NO)
            {
               AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
               displayMode = AppCompatDelegate.MODE_NIGHT_NO;
            }
            else
            {
               AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
               displayMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            preferences.edit().putInt("modType", displayMode).apply();
            recreate();
            return true;

         case R.id.menu_rateus:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Rate Us");
            }
            bibleHelper.rateApp(context);
            return true;

         case R.id.menu_fav:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Favorites");
            }
            intent = new Intent(this, DespidAssiria.class);
            break;

         case R.id.menu_notes:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Notes");
            }
            intent = new Intent(this, ImpiedaProfeci.class);
            break;

         case R.id.menu_share:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Share app");
            }
            final Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jouvilFicava));
            // The share text ends with the Play Store page built from this app's package name.
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.dantesCostas) +
                  "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            share.setType("text/plain");
            intent = Intent.createChooser(share, getResources().getString(R.string.cmaldicPoderse));
            break;

         case R.id.menu_feedback:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Feedback");
            }
            final Intent feedback = new Intent(Intent.ACTION_SEND);
            feedback.putExtra(Intent.EXTRA_EMAIL,
                  new String[]{getResources().getString(R.string.sdeitaSobrem)});
            feedback.putExtra(Intent.EXTRA_SUBJECT,
                  getResources().getString(R.string.wrcmfaMalhado) + ": " + getPackageName());
            // The message/rfc822 type targets email apps; recipient and subject come from
            // resources, with the package name added to the subject.
            feedback.setType("message/rfc822");
            intent = Intent.createChooser(feedback, getResources().getString(R.string.mproveitYdavq));
            break;

         case R.id.menu_more:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.ainvoqueJecoli)));
            break;

         case R.id.menu_random:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Chapter menu", "Click", "Random");
            }
            // Random opens the same screen as the daily verse but passes no extras.
            intent = new Intent(this, FareiMaravil.class);
            break;

         case R.id.menu_high:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Marked");
            }
            intent = new Intent(this, ResgateZsioh.class);
            break;

         case R.id.menu_store:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Store");
            }
            // Store and video open links through bibleHelper and start no activity here.
            bibleHelper.openLink(context, "str");
            return true;

         case R.id.menu_video:
            if (analyticsTracker != null)
            {
               analyticsTracker.logEvent(context, "Home menu", "Click", "Video");
            }
            bibleHelper.openLink(context, "vid");
            return true;

         default:
            return true;
      }
      startActivity(intent);
      return true;
   }

   @Override
   public void onPause()
   {
      // Cancels a scroll that has not run yet so it cannot fire while the screen is in the
      // background.
      super.onPause();
      if (bookGrid != null)
      {
         if (scrollRunnable != null)
         {
            bookGrid.removeCallbacks(scrollRunnable);
         }
      }
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // When shouldFinish is true, finish() is called and the rest of this method still runs.
      if (bibleHelper.shouldFinish(this))
      {
         finish();
      }
      // apply the saved font scale
      final String fontFix = "1." + fontSize + "f";
      // fontSize is appended as digits after "1.", not added, and parseFloat accepts the trailing
      // f; 0 gives 1.0 and 3 gives 1.3.
      bibleHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontFix));

      // A pending ExtraData value opens one screen; an unmatched value leaves intent null, starts
      // nothing and keeps extraData.
      if (extraData != null && !extraData.equals(""))
      {
         Intent intent = null;
         switch (extraData)
         {
            case "Daily":

               intent = new Intent(context, FareiMaravil.class);
               final ArrayList<String> params = bibleHelper.getDailyVerse(context);
               // Uses the same positions as the daily menu item; an empty list opens the screen
               // without extras.
               if (params.size() > 0)
               {
                  final int chapters = Integer.parseInt(params.get(0));
                  final String text = params.get(1);
                  final int book = Integer.parseInt(params.get(2));
                  final String name = params.get(3);
                  final int verse = Integer.parseInt(params.get(4));
                  final int chapter = Integer.parseInt(params.get(5));
                  final int last = Integer.parseInt(params.get(6));
                  final int imageBackground = Integer.parseInt(params.get(7));
                  intent.putExtra("ChapQuant", chapters);
                  intent.putExtra("v_text", text);
                  intent.putExtra("b_name", name);
                  intent.putExtra("v_number", verse);
                  intent.putExtra("c_number", chapter);
                  intent.putExtra("b_id", book);
                  intent.putExtra("imgBg", imageBackground);
                  intent.putExtra("from", "daily");
               }
               break;
            case "Settings":
               intent = new Intent(context, CompaixMorrer.class);
               break;
            case "Favorites":
               intent = new Intent(context, DespidAssiria.class);
               break;
            case "Notes":
               intent = new Intent(context, ImpiedaProfeci.class);
               break;
            case "Random":
               intent = new Intent(context, FareiMaravil.class);
               break;
         }

         if (intent != null)
         {
            // Clearing both the field and the stored value stops the same screen from opening
            // again on the next resume; FLAG_ACTIVITY_NEW_TASK is added to the intent built from
            // context.
            extraData = null;
            preferences.edit().putString("ExtraData", "").apply();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
         }
      }
   }

   @Override
   public void onStart()
   {
      super.onStart();
      // Same shouldFinish check as in onResume, made earlier in the lifecycle.
      if (bibleHelper.shouldFinish(this))
      {
         this.finish();
      }
   }

   @Override
   public void onStop()
   {
      super.onStop();
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args)
   {
      // The loader id and args are ignored; the query is currentUri with no projection, selection
      // or sort order, falling back to booksUri if no tab has set it yet.
      if (currentUri == null)
      {
         currentUri = PrataAjudan.getInstance().booksUri;
      }
      return new CursorLoader(activity
            , currentUri, null, null, null, null);
   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader)
   {
      // On reset, the adapter is emptied and the cursor it held is closed.
      if (bookAdapter != null)
      {
         final Cursor oldCursor = bookAdapter.swapCursor(null);
         if (oldCursor != null)
         {
            oldCursor.close();
         }
      }
   }
}
