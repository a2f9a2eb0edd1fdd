/*
 * Shows the verses stored under highlightsUri as a scrolling list. Each row is styled by its
 * highlight mark and can be opened, shared or acted on through a context menu. onCreate builds the
 * action bar title, a loading overlay, a list header and a cursor adapter, then starts loader 112.
 * onCreateLoader queries the URI, and onLoadFinished hands the cursor to the adapter, whose
 * getView restyles each row. A long press or a row's menu button reaches onCreateContextMenu,
 * which reads the row's holder views to adjust the menu, and onContextItemSelected then acts on
 * the choice. Favorite and mark changes restart the same loader so the list reloads.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.BaseActivity;
import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.common.PrataAjudan;
import adapter.VerseCursorAdapter;
import dialog.NoteStore;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * The activity is its own loader callback, so it is passed as the callback in the initLoader call
 * and in every restartLoader call, all of which use id 112.
 */
public class ResgateZsioh extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set to this in onCreate. LoaderManager.getInstance is called on it from the menu handler and
     * from the anonymous listeners, where a bare this would mean the listener.
     */
    private AppCompatActivity activity;
    /**
     * Overwritten with the adapter's cursor by getView and by onContextItemSelected, so it always
     * points at whatever the adapter held most recently. onDestroy closes it.
     */
    private Cursor currentCursor;

    /**
     * Used both as the query URI in onCreateLoader and as the URI notified after a mark is
     * cleared.
     */
    private final Uri highlightsUri = PrataAjudan.getInstance().highlightsUri;
    private TextView titleView;

    private boolean notesChanged;
    private int fontSize;
    /**
     * Taken from the "Ver" intent extra. Zero, which is also what a missing extra gives, means no
     * scroll is done.
     */
    private int scrollPosition;
    /**
     * Paints unmarked rows. onCreateContextMenu compares a row's background against it to tell
     * marked rows from unmarked ones.
     */
    private int defaultBackgroundColor;
    private ListView listView;
    private ViewGroup contentView;
    private VerseCursorAdapter adapter;
    private RelativeLayout loadingOverlay;

    /**
     * fromColumns and toViews pair by index, so texto binds to zfornaJudeu, numero to
     * qanimaiBrecha and capitulo to arefinadExaust. Reordering one array without the other swaps
     * what the rows show.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViews = {R.id.zfornaJudeu, R.id.qanimaiBrecha, R.id.arefinadExaust};

    /**
     * Holds the holder of the row most recently bound by getView. onDestroy drops it.
     */
    private VerseCursorAdapter.VerseHolder holder;

    /**
     * The loader calls this with the query result. Zero rows still replace the old cursor, so the
     * list empties before the message appears.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden before the null and closed checks, so it also
        // goes away when there is nothing to show.
        this.loadingOverlay.setVisibility(View.INVISIBLE);
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        // The adapter now reads from this cursor. getView and the context menu both fetch it again
        // through getCursor.
        this.adapter.swapCursor(cursor);
        if (cursor.getCount() == 0) {
            this.bibleHelper.showMessage(this.context, this.contentView, String.valueOf(getResources().getText(R.string.qalegrarXfbmi)), "LONG", 0);
        }
    }

    /**
     * Only delegates to the superclass. onOptionsItemSelected also calls it for the action bar
     * home button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Gathers the row's texts from the holder views that getView filled, builds three share texts
     * and then dispatches on the item id. Every handled id returns true. Unknown ids, and a cursor
     * with no rows, fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int position = menuInfo.position;
        this.currentCursor = this.adapter.getCursor();
        // The list has a header view, so cursor rows are shifted by one
        this.currentCursor.moveToPosition(position - 1);
        if (this.currentCursor.getCount() != 0 && this.currentCursor != null) {
            VerseCursorAdapter.VerseHolder verseHolder = (VerseCursorAdapter.VerseHolder) ((LinearLayout) menuInfo.targetView).getTag();
            TextView verseNumberView = verseHolder.number;
            TextView verseTextView = verseHolder.text;
            TextView commentView = verseHolder.comment;
            TextView noteView = verseHolder.note;
            TextView chapterView = verseHolder.chapter;
            TextView bookNameView = verseHolder.bookName;
            // This is the row id the list reports, which a cursor adapter takes from the _id
            // column. The favorite, note and mark actions key on it.
            String verseId = String.valueOf(menuInfo.id);
            String verseNumber = String.valueOf(verseNumberView.getText());
            // getView shows the chapter as "N:", so the colon is stripped to recover the number.
            // For example, "3:" becomes "3", which share_as_img later parses as an int.
            String chapter = String.valueOf(chapterView.getText()).replace(":", "");
            String verseText = String.valueOf(verseTextView.getText());
            String bookName = String.valueOf(bookNameView.getText());
            String commentText = String.valueOf(commentView.getText());
            String noteText = String.valueOf(noteView.getText());
            // All three share texts are built before the dispatch, though each branch uses at most
            // one. The second argument picks the channel: "FB", "Other" or "WA".
            String facebookText = bibleHelper.buildShareText(this.context, "FB", bookName, chapter, verseNumber, verseText);
            String shareText = bibleHelper.buildShareText(this.context, "Other", bookName, chapter, verseNumber, verseText);
            String whatsappText = bibleHelper.buildShareText(this.context, "WA", bookName, chapter, verseNumber, verseText);
            int itemId = menuItem.getItemId();
            if (itemId == R.id.fav) {
                // The boolean that toggleFavorite returns picks which of the two messages is
                // shown.
                if (this.bibleDatabase.toggleFavorite(verseId)) {
                    this.bibleHelper.showMessage(this.context, this.contentView, String.valueOf(getResources().getText(R.string.iprospeEdifiq)), "SHORT", 1);
                } else {
                    this.bibleHelper.showMessage(this.context, this.contentView, String.valueOf(getResources().getText(R.string.icorrerFyhgk)), "SHORT", 1);
                }
                // Reloads the list so the changed favorite state shows.
                LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.share) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pandavamServid));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.qikjrgPerdic)));
                return true;
            }
            if (itemId == R.id.whats) {
                // Without WhatsApp nothing is sent, but the item is still consumed.
                // onCreateContextMenu hides this item under the same condition.
                if (this.bibleHelper.isWhatsAppInstalled(this.context)) {
                    try {
                        if (analyticsTracker != null) {
                            analyticsTracker.logEvent(this.context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_TEXT, whatsappText);
                        intent.setType("text/plain");
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            }
            if (itemId == R.id.face) {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(this.context, "Chapter", "Menu", "Facebook");
                }
                // The content URL is built from getPackageName() twice, once as the id parameter
                // and once inside the URL-encoded referrer.
                ShareLinkContent content = new ShareLinkContent.Builder().setQuote(facebookText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                new ShareDialog(this).show(content);
                return true;
            }
            if (itemId == R.id.note) {
                NoteStore.INSTANCE.openNote(this.context, Integer.parseInt(verseId), 3);
                // This flag makes onDestroy call NoteStore.release(). It is never set back to
                // false.
                this.notesChanged = true;
                return true;
            }
            if (itemId == R.id.copy) {
                // If the clipboard service comes back null, nothing is copied and no message is
                // shown, but the item still counts as handled.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareText));
                    this.bibleHelper.showMessage(this.context, this.contentView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.copycom) {
                // Nothing is copied when the comment view is empty. getView clears the comment text
                // whenever it hides the comment, so a hidden comment counts as empty.
                if (!commentText.equals("")) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), commentText));
                        this.bibleHelper.showMessage(this.context, this.contentView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
                    }
                }
                return true;
            }
            // 7777 is not in the menu resource. onCreateContextMenu adds it at runtime only when
            // the row has a note, so this id must match that add call.
            if (itemId == 7777) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), noteText));
                    this.bibleHelper.showMessage(this.context, this.contentView, String.valueOf(getResources().getText(R.string.ziniquiInteira)), "SHORT", 0);
                }
                return true;
            }
            if (itemId == R.id.mark) {
                // Sets the mark to 0, the same value getView treats as unmarked, so the row loses
                // its highlight color.
                this.bibleDatabase.setMark(verseId, 0);
                this.bibleHelper.showMessage(this.context, this.contentView, String.valueOf(getResources().getText(R.string.wtecelaPenetr)), "SHORT", 0);
                // Notifies observers of highlightsUri and also restarts the loader directly, so
                // the list reloads in both ways.
                this.context.getContentResolver().notifyChange(this.highlightsUri, null);
                LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
                return true;
            }
            if (itemId == R.id.share_as_img) {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(this.context, "Chapter", "Menu", "Share with img");
                }
                // The cursor was moved to position - 1 above, so "libro" is read from the row that
                // was pressed.
                int bookId = Integer.parseInt(this.currentCursor.getString(this.currentCursor.getColumnIndexOrThrow("libro")));
                Intent intent = new Intent(this.context, FareiMaravil.class);
                intent.putExtra("ChapQuant", this.bibleDatabase.getChapterCount(bookId));
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", Integer.parseInt(verseNumber));
                intent.putExtra("c_number", Integer.parseInt(chapter));
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", this.bibleHelper.getImageBackground(this.context));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // The action is the current time in milliseconds, so no two launches carry the
                // same action string.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * The steps run in this order: window and action bar, preferences, loader start, overlay, list
     * header, adapter, listeners and an optional deferred scroll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saist_vemys);
        this.activity = this;
        this.bibleHelper.setupWindow(this.context, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customView = LayoutInflater.from(this).inflate(R.layout.injust_etern, null);
            this.titleView = customView.findViewById(R.id.fuzdsbPassas);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Resets the static counter held in OfertasPorta each time this screen is created.
        OfertasPorta.counter = 0;
        if (analyticsTracker != null) {
            analyticsTracker.logScreen(this, "Highlighted");
        }
        // The list header at 274 uses the same string resource.
        this.titleView.setText(getResources().getString(R.string.vsustenEnvia));
        this.fontSize = this.preferences.getInt("fontSize", 0);
        // Stored in a static field that getView reads on every bind to format verse text.
        OfertasPorta.verseFormat = this.preferences.getString("umeditaFerroes", "DEFAULT");
        // The loader id is the same 112 used by every restartLoader call. forceLoad starts the
        // query right away instead of waiting for the loader to start on its own.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        this.defaultBackgroundColor = getResources().getColor(R.color.tayqnvCobicar);
        this.contentView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.scrollPosition = extras.getInt("Ver");
        }
        this.listView = findViewById(R.id.zcumpramDebaix);
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Covers the whole content area in the default background color until onLoadFinished hides
        // it.
        this.loadingOverlay = new RelativeLayout(this);
        this.loadingOverlay.setBackgroundColor(getResources().getColor(R.color.tayqnvCobicar));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        // The layout params passed to addView below replace these.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The bar is both the list's empty view, whose visibility the list switches by item count,
        // and the overlay's child.
        this.listView.setEmptyView(progressBar);
        // The size is 100 by 100 pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingOverlay.addView(progressBar, layoutParams);
        // Added to android.R.id.content after the layout, so it is drawn on top of the list.
        this.contentView.addView(this.loadingOverlay);
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.vsustenEnvia));
        headerView.setTextSize(34.0f);
        headerView.setTextColor(getResources().getColor(R.color.kyqabvPavoes));
        // Padding is 15dp on the start, top and bottom, and 0 on the end.
        headerView.setPadding(this.bibleHelper.dpToPx(this.context, 15.0f), this.bibleHelper.dpToPx(this.context, 15.0f), 0, this.bibleHelper.dpToPx(this.context, 15.0f));
        headerView.setGravity(Gravity.START);
        // A TextView created in code has no layout params yet, so the else branch is what runs. A
        // list header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (headerParams != null) {
            headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(headerParams);
        // isSelectable is false, so the header cannot be clicked. It takes list position 0, which
        // is why cursor rows sit one position lower.
        this.listView.addHeaderView(headerView, null, false);
        // The adapter starts with no cursor, and onLoadFinished supplies one.
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor for content changes.
        this.adapter = new VerseCursorAdapter(this, R.layout.estive_reden, null, this.fromColumns, this.toViews, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ResgateZsioh.this.holder = (VerseCursorAdapter.VerseHolder) row.getTag();
                ResgateZsioh.this.currentCursor = getCursor();
                final TextView verseTextView = ResgateZsioh.this.holder.text;
                TextView verseNumberView = ResgateZsioh.this.holder.number;
                TextView chapterView = ResgateZsioh.this.holder.chapter;
                TextView bookNameView = ResgateZsioh.this.holder.bookName;
                TextView commentView = ResgateZsioh.this.holder.comment;
                TextView noteView = ResgateZsioh.this.holder.note;
                ImageView menuButton = ResgateZsioh.this.holder.menuButton;
                ImageView shareButton = ResgateZsioh.this.holder.shareButton;
                final String chapter = chapterView.getText().toString();
                final String verseNumber = verseNumberView.getText().toString();
                final String verseText = ResgateZsioh.this.bibleHelper.formatVerseText(verseTextView.getText().toString(), OfertasPorta.verseFormat);
                String mark = ResgateZsioh.this.currentCursor.getString(ResgateZsioh.this.currentCursor.getColumnIndexOrThrow("mark"));
                String bis = ResgateZsioh.this.currentCursor.getString(ResgateZsioh.this.currentCursor.getColumnIndexOrThrow("bis"));
                final int chapterNumber = Integer.parseInt(chapter);
                final int verse = Integer.parseInt(verseNumber);
                final int bookId = Integer.parseInt(ResgateZsioh.this.currentCursor.getString(ResgateZsioh.this.currentCursor.getColumnIndexOrThrow("libro")));
                final int bookOrder = ResgateZsioh.this.bibleDatabase.getBookOrder(bookId);
                final String bookName = ResgateZsioh.this.bibleDatabase.getBookName(bookId);
                // Verse text goes through formatVerseText and is then parsed as HTML, so markup in
                // the stored text is rendered.
                verseTextView.setText(Html.fromHtml(verseText));
                bookNameView.setText(bookName);
                chapterView.setText(String.format("%s:", chapter));
                // The mark column is "0" for an unmarked verse. Any other value is parsed as an
                // int, mapped to a color name and then to the row background color.
                if (mark.equals("0")) {
                    row.setBackgroundColor(ResgateZsioh.this.defaultBackgroundColor);
                    shareButton.setColorFilter(ResgateZsioh.this.context.getResources().getColor(R.color.uplantaIncitou));
                    menuButton.setColorFilter(ResgateZsioh.this.context.getResources().getColor(R.color.kyqabvPavoes));
                    chapterView.setTextColor(ResgateZsioh.this.context.getResources().getColor(R.color.dbeberemAcoites));
                    verseNumberView.setTextColor(ResgateZsioh.this.context.getResources().getColor(R.color.dbeberemAcoites));
                    bookNameView.setTextColor(ResgateZsioh.this.context.getResources().getColor(R.color.dbeberemAcoites));
                } else {
                    row.setBackgroundColor(ResgateZsioh.this.bibleHelper.getColorByName(ResgateZsioh.this.context, ResgateZsioh.this.bibleHelper.getColorNameById(Integer.parseInt(mark))));
                    // In night mode, marked rows switch the buttons and labels to the
                    // kquerubeAcabad and dbeberemAcoites colors.
                    if (ResgateZsioh.this.preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        shareButton.setColorFilter(ResgateZsioh.this.context.getResources().getColor(R.color.dbeberemAcoites));
                        menuButton.setColorFilter(ResgateZsioh.this.context.getResources().getColor(R.color.kquerubeAcabad));
                        chapterView.setTextColor(ResgateZsioh.this.context.getResources().getColor(R.color.kquerubeAcabad));
                        verseNumberView.setTextColor(ResgateZsioh.this.context.getResources().getColor(R.color.kquerubeAcabad));
                        bookNameView.setTextColor(ResgateZsioh.this.context.getResources().getColor(R.color.kquerubeAcabad));
                    }
                }
                // Both styles are set explicitly because rows are reused.
                if (bis.equals("1")) {
                    verseTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseTextView.setTypeface(null, Typeface.NORMAL);
                }
                // A string resource equal to "1" turns comments on. Every path that hides the comment
                // also clears its text, because the context menu decides on copy-comment from this
                // text.
                if (ResgateZsioh.this.getResources().getString(R.string.jtrasborCativei).equals("1")) {
                    String commentText = ResgateZsioh.this.bibleDatabase.getVerseComment(bookOrder, chapterNumber, verse);
                    if (commentText != null) {
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setText(Html.fromHtml(commentText));
                    } else {
                        commentView.setVisibility(View.GONE);
                        commentView.setText("");
                    }
                } else {
                    commentView.setVisibility(View.GONE);
                    commentView.setText("");
                }
                if (ResgateZsioh.this.getResources().getString(R.string.kminhaCosola).equals("1")) {
                    String noteText = ResgateZsioh.this.bibleDatabase.getVerseNote(bookOrder, chapterNumber, verse);
                    if (noteText != null) {
                        noteView.setVisibility(View.VISIBLE);
                        // Only the text before the first "|" is shown, so "abc|def" displays
                        // "abc". The bar is escaped because split takes a regular expression.
                        noteView.setText(noteText.split("\\|")[0]);
                    } else {
                        noteView.setVisibility(View.GONE);
                        noteView.setText("");
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }
                // New listeners are made on every bind and capture this row's final values. That
                // is why the locals above are final: a reused row view gets the new row's values.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // Opens the verse's chapter using the book id from the cursor and the book
                        // name looked up through it.
                        ResgateZsioh.this.bibleHelper.openChapter(ResgateZsioh.this.context, bookName, chapterNumber, bookId, verse, ResgateZsioh.this.bibleDatabase.getChapterCount(bookId), 0);
                    }
                });
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The button sits inside a list row, so the request goes up to the
                        // ListView registered for context menus. The list supplies
                        // AdapterContextMenuInfo for that row.
                        ResgateZsioh.this.openContextMenu(clicked);
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // Builds the same Facebook share as the context menu's face item, but logs
                        // it under "Verse" instead of "Chapter".
                        String facebookText = ResgateZsioh.this.bibleHelper.buildShareText(ResgateZsioh.this.context, "FB", bookName, chapter, verseNumber, verseText);
                        if (analyticsTracker != null) {
                            analyticsTracker.logEvent(ResgateZsioh.this.context, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder().setQuote(facebookText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + ResgateZsioh.this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + ResgateZsioh.this.getPackageName())).build();
                        new ShareDialog(ResgateZsioh.this).show(content);
                    }
                });
                return row;
            }
        };
        this.listView.setAdapter(this.adapter);
        registerForContextMenu(this.listView);
        // Marks the clicked row as selected and reloads the list through loader 112.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                view.setSelected(true);
                LoaderManager.getInstance(ResgateZsioh.this.activity).restartLoader(112, null, ResgateZsioh.this);
            }
        });
        if (this.scrollPosition != 0) {
            // Posting waits until the list has been laid out. setSelection counts the header as
            // position 0, so a "Ver" extra of 5 selects cursor row 4.
            this.listView.post(new Runnable() {
                @Override
                public void run() {
                    ResgateZsioh.this.listView.setSelection(ResgateZsioh.this.scrollPosition);
                }
            });
        }
    }

    /**
     * A fresh menu is inflated on each call, then items are hidden or retitled from the pressed
     * row's holder texts and from database state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        getMenuInflater().inflate(R.menu.coisa_entres, contextMenu);
        MenuItem favItem = contextMenu.findItem(R.id.fav);
        MenuItem markItem = contextMenu.findItem(R.id.mark);
        MenuItem whatsItem = contextMenu.findItem(R.id.whats);
        MenuItem noteItem = contextMenu.findItem(R.id.note);
        MenuItem copyNoteItem = contextMenu.findItem(R.id.copycom);
        MenuItem listenItem = contextMenu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        LinearLayout targetView = (LinearLayout) menuInfo.targetView;
        VerseCursorAdapter.VerseHolder verseHolder = (VerseCursorAdapter.VerseHolder) targetView.getTag();
        TextView commentView = verseHolder.comment;
        TextView noteView = verseHolder.note;
        String verseId = String.valueOf(menuInfo.id);
        String commentText = String.valueOf(commentView.getText());
        String noteText = String.valueOf(noteView.getText());
        // The listen item is hidden unconditionally.
        listenItem.setVisible(false);
        // Hides copy-comment when the comment flag resource is "0".
        if (getResources().getString(R.string.jtrasborCativei).equals("0")) {
            copyNoteItem.setVisible(false);
        }
        // Copy-comment is hidden when the comment is empty or equals the ziniquiInteira text.
        if (commentText.equals("") || commentText.contentEquals(this.context.getResources().getText(R.string.ziniquiInteira))) {
            copyNoteItem.setVisible(false);
        }
        // When notes are turned off, the note item is hidden. Otherwise, a row with
        // note text gets a new title on the note item and a copy item with id 7777 at
        // order 9.
        if (getResources().getString(R.string.kminhaCosola).equals("0")) {
            noteItem.setVisible(false);
        } else if (!noteText.equals("") && !noteText.contentEquals(this.context.getResources().getText(R.string.zpqhozFortal))) {
            noteItem.setTitle(getResources().getText(R.string.aalcancaJhoz));
            contextMenu.add(0, 7777, 9, this.context.getResources().getText(R.string.xsucediEftsh));
        }
        // This uses the same WhatsApp check that onContextItemSelected applies before sending.
        whatsItem.setVisible(this.bibleHelper.isWhatsAppInstalled(this.context));
        // A verse that is already a favorite gets the alternate title. Otherwise the title from
        // the menu resource stays.
        if (this.bibleDatabase.isFavorite(verseId)) {
            favItem.setTitle(getResources().getText(R.string.hacharJctko));
        }
        // getView always sets the row background with setBackgroundColor, which is what makes this
        // cast hold. A row equal to the default color gets the yberseAlguem title, and any other
        // color gets ycobreGarfos.
        if (((ColorDrawable) targetView.getBackground()).getColor() == this.defaultBackgroundColor) {
            markItem.setTitle(getResources().getText(R.string.yberseAlguem));
        } else {
            markItem.setTitle(getResources().getText(R.string.ycobreGarfos));
        }
    }

    /**
     * Store and video items are shown only when isEnabled reports their "str" or "vid" key.
     * menu_high is always hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.contrad_ordenar, menu);
        MenuItem highItem = menu.findItem(R.id.menu_high);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        if (!this.bibleHelper.isEnabled(this.context, "str")) {
            storeItem.setVisible(false);
        }
        if (!this.bibleHelper.isEnabled(this.context, "vid")) {
            videoItem.setVisible(false);
        }
        highItem.setVisible(false);
        return true;
    }

    /**
     * The adapter is detached from its cursor before currentCursor is closed, so the list no
     * longer reads a cursor that is being shut.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) {
            this.adapter.swapCursor(null);
        }
        if (this.currentCursor != null) {
            this.currentCursor.close();
        }
        if (this.listView != null) {
            this.listView.setAdapter(null);
        }
        if (this.holder != null) {
            this.holder = null;
        }
        // The note store is released only if a note editor was opened during this activity's life.
        if (this.notesChanged) {
            NoteStore.INSTANCE.release();
        }
    }

    /**
     * Branches that set intent share the startActivity call at the end. Feedback, store, video, an
     * ads item whose resources are empty, and unknown ids return earlier without reaching it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        int itemId = menuItem.getItemId();
        if (itemId != R.id.menu_fav) {
            if (itemId == R.id.menu_notes) {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(this.context, "High menu", "Click", "Notes");
                }
                intent = new Intent(this, ImpiedaProfeci.class);
            } else if (itemId == R.id.menu_feedback) {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(this.context, "High menu", "Click", "Feedback");
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.sdeitaSobrem)});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wrcmfaMalhado) + ": " + getPackageName());
                sendIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.mproveitYdavq)));
                return true;
            } else if (itemId == R.id.menu_settings) {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(this.context, "High menu", "Click", "Settings");
                }
                intent = new Intent(this, CompaixMorrer.class);
            } else if (itemId == R.id.menu_store) {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(this.context, "High menu", "Click", "Store");
                }
                this.bibleHelper.openLink(this.context, "str");
                return true;
            } else if (itemId == R.id.menu_video) {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(this.context, "High menu", "Click", "Video");
                }
                this.bibleHelper.openLink(this.context, "vid");
                return true;
            } else if (itemId == R.id.menu_ads) {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(this.context, "High menu", "Click", "Remove ads");
                }
                // If either string resource is empty, the item is consumed and no screen opens.
                if (this.context.getResources().getString(R.string.dysconGilgal).equals("") || this.context.getResources().getString(R.string.nbondaEstupid).equals("")) {
                    return true;
                }
                intent = new Intent(this, EntendiFiliste.class);
            } else if (itemId != R.id.menu_home) {
                // android.R.id.home runs onBackPressed and then still passes the item to the
                // superclass.
                if (itemId == android.R.id.home) {
                    onBackPressed();
                    return super.onOptionsItemSelected(menuItem);
                }
                return super.onOptionsItemSelected(menuItem);
            } else {
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(this.context, "High menu", "Click", "Home");
                }
                intent = new Intent(this, BaalinMuitos.class);
            }
        } else {
            if (analyticsTracker != null) {
                analyticsTracker.logEvent(this.context, "High menu", "Click", "Favorites");
            }
            intent = new Intent(this, DespidAssiria.class);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored int is appended after "1." before parsing. For example, 5 gives 1.5, 0 gives
        // 1.0 and 12 gives 1.12.
        this.bibleHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat("1." + this.fontSize + "f"));
        // Clears the "ExtraData" preference to an empty string on every resume.
        this.preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The loader id and bundle are ignored. A null projection, selection and sort order means
        // every column comes back in whatever order the provider returns.
        return new CursorLoader(this.context, this.highlightsUri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter and closes the cursor that swapCursor hands back, if there was one.
        if (this.adapter != null) {
            Cursor oldCursor = this.adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
