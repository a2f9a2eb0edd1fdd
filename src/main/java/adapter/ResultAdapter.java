/*
 * Binds verse columns to row views through SimpleCursorAdapter's from/to mapping and caches the
 * row's views once per inflated row. The framework calls newView only for rows it cannot recycle
 * and calls bindView for every position, so a holder set here stays with its view across rebinds.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import biblia.joao.ferreira.almeida.virtual.R;

/**
 * Cursor adapter for the verse rows of the reading screen. Each new row gets a ViewHolder as its
 * tag, so the screen can reach the row's views from getView, the click and the context menu.
 */
public class ResultAdapter extends SimpleCursorAdapter {

    public ResultAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The superclass inflates the constructor's layout. Column binding happens later in the
        // inherited bindView, which this class leaves unchanged.
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.number = view.findViewById(R.id.zlitoraBabilon);
        holder.text = view.findViewById(R.id.zfornaJudeu);
        holder.title = view.findViewById(R.id.verse_title);
        holder.comment = view.findViewById(R.id.verse_comment);
        holder.note = view.findViewById(R.id.verse_note);
        holder.menuIcon = view.findViewById(R.id.verse_menu);
        holder.shareIcon = view.findViewById(R.id.verse_share);
        // Readers cast getTag() back to ViewHolder. Any id missing from the layout leaves its
        // field null, because findViewById returns null for it.
        view.setTag(holder);
        return view;
    }

    /** The views of one verse row. */
    public static class ViewHolder {
        public TextView text;
        public TextView number;
        public TextView comment;
        public TextView note;
        public TextView title;
        public ImageView menuIcon;
        public ImageView shareIcon;
    }
}
