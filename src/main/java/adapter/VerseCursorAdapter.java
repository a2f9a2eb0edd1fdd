/*
 * Adapts verse cursors for list rows. SimpleCursorAdapter fills the mapped columns, and newView
 * caches the row's views in a VerseHolder tag. When the adapter was built with a Verses object,
 * bindView also adds the verse's comment and note under the text. The showComments and showNotes
 * flags on that object are read at every bind, so changing them takes effect once the list rebinds
 * its rows. Each of those lookups is one BibleDatabase call per row.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.Verses;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/**
 * Verse rows of the favourites, notes and highlights lists. The cursor columns are bound as
 * SimpleCursorAdapter binds them, and each new row carries a VerseHolder as its tag, which the
 * screens read in getView and in their context menus.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    /** The views of one row. */
    public static class VerseHolder {
        public TextView text;
        public TextView number;
        public TextView chapter;
        public TextView bookName;
        public TextView comment;
        public TextView note;
        public ImageView menuButton;
        public ImageView shareButton;
    }

    /**
     * Null when the list-screen constructor is used, and then bindView skips the comment and note
     * lookups entirely.
     */
    private Verses verses;

    /**
     * screen is the list the rows belong to (0 favourites, 1 highlights, 2 notes). The rows are
     * built the same way for each of them.
     */
    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int screen) {
        super(context, layout, c, from, to, flags);
    }

    /** The old reader's rows, which also show the verse's comment and note while its toggles are on. */
    public VerseCursorAdapter(Context context, Verses verses, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.verses = verses;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // newView runs only for rows that are not recycled, so the holder is built once per row
        // view rather than once per position.
        View row = super.newView(context, cursor, parent);
        VerseHolder holder = new VerseHolder();
        holder.text = row.findViewById(R.id.zfornaJudeu);
        holder.number = row.findViewById(R.id.qanimaiBrecha);
        holder.chapter = row.findViewById(R.id.arefinadExaust);
        holder.bookName = row.findViewById(R.id.verse_book);
        holder.comment = row.findViewById(R.id.verse_comment);
        holder.note = row.findViewById(R.id.verse_note);
        holder.menuButton = row.findViewById(R.id.verse_menu);
        holder.shareButton = row.findViewById(R.id.verse_share);
        row.setTag(holder);
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The mapped columns are bound first, so the extra fields below are set on a row whose
        // text is already filled.
        super.bindView(view, context, cursor);
        if (verses != null) {
            VerseHolder holder = (VerseHolder) view.getTag();
            BibleDatabase bibleDatabase = BibleDatabase.getInstance(context);
            // The libro column goes through getBookOrder, and the result is the book value passed
            // to the comment and note queries. getColumnIndexOrThrow throws
            // IllegalArgumentException if the cursor lacks libro, capitulo or numero.
            int book = bibleDatabase.getBookOrder(cursor.getInt(cursor.getColumnIndexOrThrow("libro")));
            int chapter = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
            int number = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
            // With a toggle off the value stays null, so the view is hidden and its text cleared.
            // A recycled row therefore never shows the previous verse's comment or note.
            String comment = verses.showComments ? bibleDatabase.getVerseComment(book, chapter, number) : null;
            String note = verses.showNotes ? bibleDatabase.getVerseNote(book, chapter, number) : null;
            holder.comment.setVisibility(comment != null ? View.VISIBLE : View.GONE);
            holder.comment.setText(comment != null ? Html.fromHtml(comment) : null);
            holder.note.setVisibility(note != null ? View.VISIBLE : View.GONE);
            // Only the part before the first '|' is shown: a stored note "a|b" shows "a", and a
            // note without '|' shows whole.
            holder.note.setText(note != null ? note.split("\\|")[0] : null);
        }
    }
}
