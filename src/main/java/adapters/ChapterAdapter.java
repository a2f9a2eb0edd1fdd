/*
 * Binds chapter rows with SimpleCursorAdapter's column mapping and keeps the first target view on
 * each new cell's tag. Code holding a cell can then reach its number view without another lookup.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Binds the chapter numbers to the chapter grid; each row carries a {@link ViewHolder} tag with
 * the view that shows the number.
 */
public class ChapterAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView textView;
    }

    public ChapterAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // mTo is the superclass's copy of the to array, and its first id is taken as the number
        // view. The array must therefore be non-empty and list that view first.
        holder.textView = row.findViewById(mTo[0]);
        row.setTag(holder);
        return row;
    }
}
