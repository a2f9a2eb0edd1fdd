/*
 * Shows a list of verses read from the favorites content URI through a CursorLoader, and lets the
 * user act on each verse: toggle favorite, color-mark, attach a note, copy, or share as text, to
 * WhatsApp, to Facebook or as an image. Every change that touches stored data restarts loader 112.
 * That reload reaches onLoadFinished, which swaps the new cursor into the adapter, and the
 * adapter's getView paints each row from that cursor. Color marking is split over two steps that
 * share state through SharedPreferences: saveAndShowColorSheet stores the chosen verse and opens a
 * bottom sheet, and baproveZebadi later reads those stored values when a sheet button is tapped.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapter.VerseCursorAdapter;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.BaseActivity;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.common.PrataAjudan;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialog.NoteStore;

/**
 * Loader callbacks for loader id 112 are implemented here; onCreate, the menus and baproveZebadi
 * all use that same id, so they reload the one favorites query.
 */
public class DespidAssiria extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView listView;
    private VerseCursorAdapter adapter;
    /**
     * Holds the adapter's current cursor. It is reassigned in getView and in
     * onContextItemSelected, and onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Parallel to columnViewIds: index i names the cursor column whose value the adapter binds
     * into the view with the id at index i.
     */
    String[] columnNames = {"texto", "numero", "capitulo"};
    int[] columnViewIds = {R.id.zfornaJudeu, R.id.qanimaiBrecha, R.id.arefinadExaust};
    /**
     * Set to this activity in onCreate. It is used as the LoaderManager owner and to check
     * isFinishing before showing the color sheet.
     */
    private AppCompatActivity hostActivity;
    private TextView headerText;
    /**
     * Full-screen overlay with a centered spinner, added over the content in onCreate and hidden
     * once the first load finishes.
     */
    private RelativeLayout loadingLayout;
    private ViewGroup rootView;
    /**
     * Font step read from preferences in onCreate and turned into a scale factor in onResume.
     */
    private int fontSize;
    /**
     * The open color-picker sheet, or null. Every dismissal path nulls it so a second tap or a
     * lifecycle callback does not dismiss it twice.
     */
    private BottomSheetDialog colorSheet;
    /**
     * List position to scroll to after layout, taken from the "Ver" extra. 0 means no scroll.
     */
    private int scrollToVerse;
    /**
     * Row background for an unmarked verse. onCreateContextMenu compares row colors against it to
     * tell marked from unmarked rows.
     */
    private int defaultBackgroundColor;
    /**
     * Set when a note editor was opened from this screen, so that onDestroy knows to release
     * NoteStore.
     */
    private boolean notesChanged;
    /**
     * Last row holder bound by getView. onDestroy only clears the reference.
     */
    private VerseCursorAdapter.VerseHolder holder;

    /**
     * Handles a tap on a bottom-sheet button. It acts on the verse whose details
     * saveAndShowColorSheet last stored in preferences. Color buttons set the verse's mark, and
     * the other buttons favorite, annotate, copy or share that verse. It then restarts loader 112
     * so the list shows the result.
     */
    public void baproveZebadi(View view) {
        // The sheet is closed first, so whatever action follows runs with the sheet already gone.
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        // These keys are the ones written by saveAndShowColorSheet. The defaults only apply if
        // that method has not run yet.
        String id = preferences.getString("ver_id_color", "1"); //id de versículo
        String number = preferences.getString("qanimaiBrechaber", "1");
        String text = preferences.getString("ver_text", "");
        String book = preferences.getString("ver_nombre_libro", "");
        int position = preferences.getInt("ver_position_color", 0);
        // The color the row had before the sheet opened. It is the start or end point of the
        // background animation.
        int color = preferences.getInt("ver_prior_color", defaultBackgroundColor);
        int capitulo = preferences.getInt("ver_capitulo", 0);
        int idLibro = preferences.getInt("ver_id_libro", 0);
        // Looks up the on-screen row by the stored list position, so the animation runs on the
        // visible row before the reload repaints it.
        View row = bibleHelper.getViewByPosition(position, listView);
        // Built up front even though only the share button uses it.
        String shareTxt = bibleHelper.buildShareText(context, "Other", book, String.valueOf(capitulo), number, text);
        Intent intent;
        String colorName = null;

        // Each color button only picks a color name here. The mark itself is written below, after
        // all the branches.
        if (view.getId() == R.id.gray) {
            colorName = "SoftGray";
        } else if (view.getId() == R.id.blue) {
            colorName = "SoftBlue";
        } else if (view.getId() == R.id.pink) {
            colorName = "SoftPink";
        } else if (view.getId() == R.id.skyblue) {
            colorName = "SoftSkyblue";
        } else if (view.getId() == R.id.marineblue) {
            colorName = "SoftMarineblue";
        } else if (view.getId() == R.id.yellow) {
            colorName = "SoftYellow";
        } else if (view.getId() == R.id.orange) {
            colorName = "SoftOrange";
        } else if (view.getId() == R.id.violet) {
            colorName = "SoftViolet";
        } else if (view.getId() == R.id.green) {
            colorName = "SoftGreen";
        } else if (view.getId() == R.id.brown) {
            colorName = "SoftBrown";
        } else if (view.getId() == R.id.xlavradDeixaio) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            // toggleFavorite's boolean chooses between the two messages.
            if (bibleDatabase.toggleFavorite(id)) {
                bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.iprospeEdifiq)), "SHORT", 1);
            } else {
                bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.icorrerFyhgk)), "SHORT", 1);
            }
        } else if (view.getId() == R.id.ucsgtCantai) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Chapter", "Bottom menu", "Notes");
            // Opens the note editor for the stored verse id. The flag makes onDestroy release
            // NoteStore later.
            NoteStore.INSTANCE.openNote(context, Integer.parseInt(id), 1);
            notesChanged = true;
        } else if (view.getId() == R.id.ycabiamGeneal) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Chapter", "Menu", "Copy");
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            if (null != clipboard) {
                // Copies the raw verse text. The context-menu copy action copies the formatted
                // share text instead.
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), text);
                clipboard.setPrimaryClip(clip);
                bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
            }
        } else if (view.getId() == R.id.tistamVestido) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Chapter", "Menu", "Share");
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pandavamServid));
            intent.putExtra(Intent.EXTRA_TEXT, shareTxt);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.qikjrgPerdic)));

        } else if (view.getId() == R.id.twokdiSanta) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Chapter", "Menu", "Share as img");
            // The image-sharing screen receives the verse, its reference, the book's chapter count
            // and a background image through extras.
            intent = new Intent(context, FareiMaravil.class);
            intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(idLibro));
            intent.putExtra("v_text", text);
            intent.putExtra("b_name", book);
            intent.putExtra("v_number", Integer.parseInt(number));
            intent.putExtra("c_number", capitulo);
            intent.putExtra("b_id", idLibro);
            intent.putExtra("imgBg", bibleHelper.getImageBackground(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            // The action is set to the current time in milliseconds, so no two launches carry the
            // same action string.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }
        // colorName stays null for every non-color button, so those buttons never touch the mark.
        if (colorName != null) {
            // animate towards the new color when it was saved, back to the prior color otherwise
            if (bibleDatabase.setMark(id, bibleHelper.getColorIdByName(colorName))) {
                bibleHelper.animateBackground(context, row, color, bibleHelper.getColorByName(context, colorName), 300, 0);
                bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sgananYkhvi)), "SHORT", 3);
            } else {
                bibleHelper.animateBackground(context, row, bibleHelper.getColorByName(context, colorName), color, 300, 0);
            }
        }
        // The tapped button keeps a selected state, and the loader restart then refreshes every
        // row from the database.
        view.setSelected(true);
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            // An empty result shows a long message instead of an empty list.
            if (data.getCount() == 0)
                bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wacendaSujeito)), "LONG", 0);
        }
    }

    /**
     * First step of color marking. It stores the verse's id, list position, current color,
     * chapter, book id, number, text and book name in preferences, then opens the color sheet
     * whose buttons are handled by baproveZebadi.
     */
    public void saveAndShowColorSheet(final String id,
                                      final int position,
                                      final int color,
                                      final String number,
                                      final String text,
                                      final String book,
                                      final int chapter,
                                      final int ID_libro) {
        // Both the preference writes and the dialog creation run on the UI thread, so callers from
        // other threads are supported.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("ver_id_color", id);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", color);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", ID_libro);
                editor.putString("qanimaiBrechaber", number);
                editor.putString("ver_text", text);
                editor.putString("ver_nombre_libro", book);
                // apply() writes in the background, but the in-memory preferences already hold the
                // values when baproveZebadi reads them.
                editor.apply();
                // API 21 and newer get one sheet layout, and older devices get another.
                int layout = R.layout.irmaos_filho;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.esbofet_suscit;
                }
                View v = getLayoutInflater().inflate(layout, null);
                colorSheet = new BottomSheetDialog(DespidAssiria.this);
                colorSheet.setContentView(v);
                // The sheet is only shown while the activity is alive. Otherwise the dialog is
                // built but not shown.
                if (hostActivity != null) {
                    if (!hostActivity.isFinishing()) {
                        colorSheet.show();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Runs the context-menu action for one verse row. It reads the verse's fields from the
        // row's holder and its mark and book id from the cursor row at the same position.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        cursor = adapter.getCursor();
        // The list has one non-data header view, so list positions are one ahead of cursor rows.
        // For example, list position 1 is cursor row 0.
        cursor.moveToPosition(position - 1);
        if (cursor.getCount() == 0 || null == cursor) return super.onContextItemSelected(item);
        // The adapter stores a VerseHolder as each row's tag. Its TextViews already hold the
        // displayed values.
        LinearLayout row = (LinearLayout) menuInfo.targetView;
        VerseCursorAdapter.VerseHolder verseHolder = (VerseCursorAdapter.VerseHolder) row.getTag();
        TextView textNumber = verseHolder.number;
        TextView textText = verseHolder.text;
        TextView textComment = verseHolder.comment;
        TextView textNote = verseHolder.note;
        TextView textChapter = verseHolder.chapter;
        TextView textBook = verseHolder.bookName;
        // The adapter item id of the row, used as the verse id in the database calls.
        String textId = String.valueOf(menuInfo.id);
        String number = String.valueOf(textNumber.getText());
        // getView shows the chapter as "12:", so the colon is removed to get back the plain number
        // "12".
        String chapter = String.valueOf(textChapter.getText()).replace(":", "");
        String text = String.valueOf(textText.getText());
        String book = String.valueOf(textBook.getText());
        String comment = String.valueOf(textComment.getText());
        String note = String.valueOf(textNote.getText());
        // The three share texts are built in three formats, one per target: Facebook, WhatsApp,
        // and generic share or copy.
        String sharefb = bibleHelper.buildShareText(context, "FB", book, chapter, number, text);
        String shareother = bibleHelper.buildShareText(context, "Other", book, chapter, number, text);
        String sharewa = bibleHelper.buildShareText(context, "WA", book, chapter, number, text);
        Intent intent;

        int itemId = item.getItemId();
        if (itemId == R.id.fav) {
            // After toggling, the loader restarts so the favorites list is queried again.
            if (bibleDatabase.toggleFavorite(textId)) {
                bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.iprospeEdifiq)), "SHORT", 1);
            } else {
                bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.icorrerFyhgk)), "SHORT", 1);
            }
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return true;
        } else if (itemId == R.id.share) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pandavamServid));
            intent.putExtra(Intent.EXTRA_TEXT, shareother);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.qikjrgPerdic)));
            return true;
        } else if (itemId == R.id.whats) {
            // The WhatsApp action only runs when the app is installed. A missing send activity is
            // ignored, and the item still counts as handled.
            if (bibleHelper.isWhatsAppInstalled(context)) {
                try {
                    if (analyticsTracker != null) analyticsTracker.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_TEXT, sharewa);
                    intent.setType("text/plain");
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
            return true;
        } else if (itemId == R.id.face) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Chapter", "Menu", "Facebook");
            // Shares the verse as a quote attached to the app's store page link, with referral
            // parameters naming this package.
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setQuote(sharefb)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(shareLinkContent);
            return true;
        } else if (itemId == R.id.note) {
            // Same note flow as the sheet's note button.
            NoteStore.INSTANCE.openNote(context, Integer.parseInt(textId), 1);
            notesChanged = true;
            return true;
        } else if (itemId == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            if (null != clipboard) {
                // Copies the generic share text, which includes the reference as well as the
                // verse.
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareother);
                clipboard.setPrimaryClip(clip);
                bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
            }
            return true;
        } else if (itemId == R.id.copycom) {
            // An empty comment is not copied.
            if (!comment.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                if (null != clipboard) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
                    clipboard.setPrimaryClip(clip);
                    bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
                }
            }
            return true;
        } else if (itemId == 7777) {
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
            if (null != clipboard) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note);
                clipboard.setPrimaryClip(clip);
                bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
            }
            return true;
        } else if (itemId == R.id.mark) {
            // Rows are painted with setBackgroundColor, so the background is read back as a
            // ColorDrawable to get the current color.
            ColorDrawable background = (ColorDrawable) row.getBackground();
            int color = background.getColor();
            final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            final int ID_libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            // A mark of "0" means the verse is unmarked, so the color sheet opens. Any other mark
            // is cleared to 0 and the row fades back to the default background.
            if (mark.equals("0")) {
                saveAndShowColorSheet(textId, position, color, number, text, book, Integer.parseInt(chapter), ID_libro);
            } else {
                bibleDatabase.setMark(textId, 0);
                bibleHelper.animateBackground(context, row, color, defaultBackgroundColor, 300, 0);
                bibleHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wtecelaPenetr)), "SHORT", 3);
            }
            // Reloads so the mark change reaches the cursor that getView reads.
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return true;
        } else if (itemId == R.id.share_as_img) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Chapter", "Menu", "Share with img");
            // The book id comes from the cursor's "libro" column, because the row does not display
            // it.
            int ID_libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            intent = new Intent(context, FareiMaravil.class);
            intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(ID_libro));
            intent.putExtra("v_text", text);
            intent.putExtra("b_name", book);
            intent.putExtra("v_number", Integer.parseInt(number));
            intent.putExtra("c_number", Integer.parseInt(chapter));
            intent.putExtra("b_id", ID_libro);
            intent.putExtra("imgBg", bibleHelper.getImageBackground(context));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.naquele_comel);
        OfertasPorta.counter = 0;
        hostActivity = this;
        bibleHelper.setupWindow(context, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.injust_etern, null);
            headerText = v.findViewById(R.id.fuzdsbPassas);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (analyticsTracker != null) analyticsTracker.logScreen(this, "Favorites");
        // headerText is only assigned when the action bar exists.
        headerText.setText(getResources().getString(R.string.wabastaAdmini));
        fontSize = preferences.getInt("fontSize", 0);
        // Kept in a shared static field, and read by getView when formatting each verse.
        OfertasPorta.verseFormat = preferences.getString("umeditaFerroes", "DEFAULT");
        // forceLoad starts the query at once instead of waiting for the loader to start on its
        // own.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        // Read before the adapter exists, so that getView and the context menu both compare
        // against this one value.
        defaultBackgroundColor = getResources().getColor(R.color.tayqnvCobicar);
        rootView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            scrollToVerse = extras.getInt("Ver");
        }
        listView = this.findViewById(R.id.zcumpramDebaix);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The overlay uses the same background color as unmarked rows and covers the content until
        // onLoadFinished hides it.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.tayqnvCobicar));
        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress.setIndeterminate(true);
        // The spinner is also the list's empty view, and it is then re-parented into the overlay
        // below.
        listView.setEmptyView(progress);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progress, layoutParams);
        // Added over android.R.id.content, so it sits above the whole layout.
        rootView.addView(loadingLayout);
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.wabastaAdmini));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.kyqabvPavoes));
        headerView.setPadding(bibleHelper.dpToPx(context, 15), bibleHelper.dpToPx(context, 15), 0, bibleHelper.dpToPx(context, 15));
        headerView.setGravity(Gravity.START);
        // A new TextView has no layout params yet, so the else branch supplies list-compatible
        // params.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(headerParams);
        // The header is added with isSelectable false. This is the one-row offset that
        // onContextItemSelected corrects for.
        listView.addHeaderView(headerView, null, false);
        // The adapter is created with a null cursor, and onLoadFinished swaps in the real one.
        // getView is overridden to add book names, marks, comments, notes and click handlers on
        // top of the base binding.
        adapter = new VerseCursorAdapter(this, R.layout.estive_reden,
                null,
                columnNames,
                columnViewIds,
                0, 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The base binding has already moved the cursor to this position, so the "mark"
                // and "libro" columns below belong to this row.
                cursor = getCursor();
                View row = super.getView(position, convertView, parent);
                // Also kept in the holder field, which onDestroy clears.
                holder = (VerseHolder) row.getTag();
                //layout
                TextView vers_text = holder.text;
                TextView vers_number = holder.number;
                TextView vers_chapter = holder.chapter;
                TextView vers_nom_libro = holder.bookName;
                TextView vers_comment = holder.comment;
                TextView vers_note = holder.note;
                ImageView menu = holder.menuButton;
                ImageView share = holder.shareButton;
                //get field
                final String chapterText = vers_chapter.getText().toString();
                final String number = vers_number.getText().toString();
                // The verse text is reformatted with the saved format and then rendered as HTML.
                final String text = bibleHelper.formatVerseText(vers_text.getText().toString(), OfertasPorta.verseFormat);
                final String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                // The chapter is parsed before the ":" is added to its display, so the plain
                // number is read.
                final int chapter = Integer.parseInt(chapterText);
                final int verseNumber = Integer.parseInt(number);
                final int ID_libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Comment and note lookups use the book's order number rather than its id.
                final int ID_libro_order = bibleDatabase.getBookOrder(ID_libro);
                final String bookName = bibleDatabase.getBookName(ID_libro);
                vers_text.setText(Html.fromHtml(text));
                vers_nom_libro.setText(bookName);
                vers_chapter.setText(String.format("%s:", chapterText));
                int markId = (Integer.parseInt(mark));
                // A non-zero mark id is turned into a color name and then into a color. Unmarked
                // rows get the default background and the standard tints.
                if (!mark.equals("0")) {
                    row.setBackgroundColor(bibleHelper.getColorByName(context, bibleHelper.getColorNameById(markId)));
                    // Marked rows only get special icon and text colors in forced night mode.
                    // Otherwise they keep whatever tints the view already had.
                    if (preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        share.setColorFilter(context.getResources().getColor(R.color.dbeberemAcoites));
                        menu.setColorFilter(context.getResources().getColor(R.color.kquerubeAcabad));
                        vers_chapter.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
                        vers_number.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
                        vers_nom_libro.setTextColor(context.getResources().getColor(R.color.kquerubeAcabad));
                    }
                } else {
                    row.setBackgroundColor(defaultBackgroundColor);
                    share.setColorFilter(context.getResources().getColor(R.color.uplantaIncitou));
                    menu.setColorFilter(context.getResources().getColor(R.color.kyqabvPavoes));
                    vers_chapter.setTextColor(context.getResources().getColor(R.color.dbeberemAcoites));
                    vers_number.setTextColor(context.getResources().getColor(R.color.dbeberemAcoites));
                    vers_nom_libro.setTextColor(context.getResources().getColor(R.color.dbeberemAcoites));
                }
                // A string resource set to "1" turns on verse comments. Any other value hides
                // them.
                if (getResources().getString(R.string.jtrasborCativei).equals("1")) {
                    String commentText = bibleDatabase.getVerseComment(ID_libro_order, chapter, verseNumber);
                    if (commentText != null) {
                        vers_comment.setVisibility(View.VISIBLE);
                        vers_comment.setText(Html.fromHtml(commentText));
                    } else {
                        vers_comment.setVisibility(View.GONE);
                        // The text is cleared as well as hidden, because onCreateContextMenu
                        // checks for an empty comment to hide the copy-comment item.
                        vers_comment.setText("");
                    }
                } else {
                    // The text is also cleared when comments are disabled, for the same reason the
                    // else branch above clears it.
                    vers_comment.setVisibility(View.GONE);
                    vers_comment.setText("");
                }
                // Notes are controlled by a separate string resource in the same way.
                if (getResources().getString(R.string.kminhaCosola).equals("1")) {
                    String noteText = bibleDatabase.getVerseNote(ID_libro_order, chapter, verseNumber);
                    if (noteText != null) {
                        vers_note.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown. For example, "Pray daily|x"
                        // displays "Pray daily".
                        vers_note.setText(noteText.split("\\|")[0]);
                    } else {
                        vers_note.setVisibility(View.GONE);
                        vers_note.setText("");
                    }
                } else {
                    // The text is left as it is when notes are disabled. onCreateContextMenu hides
                    // the note item in that case anyway.
                    vers_note.setVisibility(View.GONE);
                }
                // Tapping the row opens the verse in its chapter, passing the book's chapter
                // count.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bibleHelper.openChapter(context, bookName, chapter, ID_libro, verseNumber, bibleDatabase.getChapterCount(ID_libro), 0);
                    }
                });
                // The row's menu icon opens the same context menu as a long press.
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });
                // The share icon goes straight to the Facebook dialog, with the same
                // quote-plus-store-link content as the context-menu action.
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text_sharefb = bibleHelper.buildShareText(context, "FB", bookName, chapterText, number, text);
                        if (analyticsTracker != null) analyticsTracker.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setQuote(text_sharefb)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(DespidAssiria.this);
                        shareDialog.show(shareLinkContent);
                    }
                });
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Long presses on rows build their menu in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap that reaches this listener marks the row selected and reloads the
                // list.
                view.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, DespidAssiria.this);
            }
        });
        //scroll
        if (scrollToVerse != 0) {
            // Posted so that setSelection runs after the list has laid out its rows.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(scrollToVerse);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Shapes the per-verse menu from the pressed row's current state: its comment and note
        // text, its background color and the favorite status.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.coisa_entres, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copycom = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout row = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseHolder verseHolder = (VerseCursorAdapter.VerseHolder) row.getTag();
        TextView vers_comment = verseHolder.comment;
        TextView vers_note = verseHolder.note;
        String textId = String.valueOf(info.id);
        String comment_copy = String.valueOf(vers_comment.getText());
        String note_copy = String.valueOf(vers_note.getText());
        // The listen item is always hidden on this screen.
        listen.setVisible(false);

        if (getResources().getString(R.string.jtrasborCativei).equals("0")) {
            copycom.setVisible(false);
        }
        // Copying the comment is offered only when the comment view holds real text, neither
        // empty nor the R.string.ziniquiInteira text.
        if (comment_copy.equals("") || comment_copy.contentEquals(context.getResources().getText(R.string.ziniquiInteira))) {
            copycom.setVisible(false);
        }
        if (getResources().getString(R.string.kminhaCosola).equals("0")) {
            note.setVisible(false);
        } else {
            // A note that is neither empty nor the R.string.zpqhozFortal text retitles the note
            // item and adds the copy-note item 7777 at order 9.
            if (!note_copy.equals("") && !note_copy.contentEquals(context.getResources().getText(R.string.zpqhozFortal))) {
                note.setTitle(getResources().getText(R.string.aalcancaJhoz));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.xsucediEftsh));
            }
        }
        // The WhatsApp item is only shown when the app is installed.
        whats.setVisible(bibleHelper.isWhatsAppInstalled(context));
        // Favorite verses get the alternate title on the favorite item.
        if (bibleDatabase.isFavorite(textId)) {
            fav.setTitle(getResources().getText(R.string.hacharJctko));
        }
        // A background equal to defaultBackgroundColor means the row is unmarked, which decides the mark
        // item's title.
        final ColorDrawable background = (ColorDrawable) row.getBackground();
        final int color = background.getColor();
        if (color == defaultBackgroundColor) {
            mark.setTitle(getResources().getText(R.string.yberseAlguem));
        } else {
            mark.setTitle(getResources().getText(R.string.ycobreGarfos));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contrad_ordenar, menu);
        MenuItem item_fav = menu.findItem(R.id.menu_fav);
        MenuItem item_store = menu.findItem(R.id.menu_store);
        MenuItem item_video = menu.findItem(R.id.menu_video);
        if (!bibleHelper.isEnabled(context, "str")) {
            item_store.setVisible(false);
        }
        if (!bibleHelper.isEnabled(context, "vid")) {
            item_video.setVisible(false);
        }
        item_fav.setVisible(false);
        return true;
    }

    /**
     * The cursor is detached from the adapter before being closed. The note editor is released only if an
     * edit was opened on this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (holder != null) {
            holder = null;
        }
        if (notesChanged) {
            NoteStore.INSTANCE.release();
        }
        // The color sheet is also dismissed here in case onPause did not already clear it.
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Intent intent;
        if (itemId == R.id.menu_home) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Fav menu", "Click", "Home");
            intent = new Intent(this, BaalinMuitos.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_notes) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Fav menu", "Click", "Notes");
            intent = new Intent(this, ImpiedaProfeci.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_high) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Fav menu", "Click", "Marked");
            intent = new Intent(this, ResgateZsioh.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_feedback) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Fav menu", "Click", "Feedback");
            intent = new Intent(Intent.ACTION_SEND);
            // Builds an email intent addressed from a string resource, with the package name in
            // the subject.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.sdeitaSobrem)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wrcmfaMalhado) + ": " + getPackageName());
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.mproveitYdavq)));
            return true;
        } else if (itemId == R.id.menu_store) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Fav menu", "Click", "Store");
            bibleHelper.openLink(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Fav menu", "Click", "Video");
            bibleHelper.openLink(context, "vid");
            return true;
        } else if (itemId == R.id.menu_settings) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Fav menu", "Click", "Settings");
            intent = new Intent(this, CompaixMorrer.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analyticsTracker != null) analyticsTracker.logEvent(context, "Fav menu", "Click", "Remove ads");
            // The ads screen only opens when both string resources are non-empty. The item is
            // consumed either way.
            if (!context.getResources().getString(R.string.dysconGilgal).equals("")
                    && !context.getResources().getString(R.string.nbondaEstupid).equals("")) {
                intent = new Intent(this, EntendiFiliste.class);
                startActivity(intent);
            }
            return true;
        } else if (itemId == android.R.id.home) {
            // The up button behaves like back.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale from the stored step as text. For example, step 0 gives "1.0f", which
        // is 1.0, and step 3 gives "1.3f", which is 1.3. Float.parseFloat accepts the trailing
        // "f".
        String fontSizeConv = "1." + fontSize + "f";
        bibleHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeConv));
        // The "ExtraData" preference is reset to an empty string on every resume.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = PrataAjudan.getInstance().favoritesUri;
        return new CursorLoader(context, uri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
