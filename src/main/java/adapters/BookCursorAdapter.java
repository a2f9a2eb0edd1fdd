/*
 * Maps the books cursor's columns onto the grid cell views using only SimpleCursorAdapter's own
 * from/to binding, adding no behaviour of its own.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds the book names of the books cursor to the home screen's grid cells.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

    /** Held by the home screen while it shows the grid. */
    public interface Listener {
    }

    public BookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
