/*
 * Drives a verse-list activity under Robolectric the way a user would. open builds and shows the
 * screen, then blocks until its list holds a cursor. row and menu reach a visible child's holder
 * and the dialog its menu button opens, and find and pick locate and tap an item in that dialog.
 * The list adapter must be a HeaderViewListAdapter wrapping a CursorAdapter, or cursor throws a
 * ClassCastException. After an action, callers pass the previous cursor to reloaded to wait for
 * the reload that action causes.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import adapter.VerseCursorAdapter;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.TestSupport;

/** Works the verse lists (favourites, notes, marked) the way the user does. */
final class ListScreens {

    private ListScreens() {
    }

    /** Starts the screen as the home menu does and waits for its first load. */
    static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen).setup().visible().get();
        // Passing null as old ends the wait as soon as any cursor is attached.
        reloaded(activity, null);
        return activity;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.zcumpramDebaix);
    }

    static Cursor cursor(Activity activity) {
        // Unwraps the header wrapper to reach the cursor adapter; the result is null until the
        // first load swaps a cursor in.
        return ((CursorAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter()).getCursor();
    }

    /** Waits until the list holds a loaded cursor other than old. */
    static void reloaded(Activity activity, Cursor old) throws InterruptedException {
        TestSupport.idleUntil(() -> cursor(activity) != null && cursor(activity) != old);
    }

    /** The views of a child of the list (child 0 is the header while the list is at its top). */
    static VerseCursorAdapter.VerseHolder row(Activity activity, int child) {
        // Child indexes count visible children, not adapter positions, so after scrolling child 0
        // is a data row; the tag is cast to the adapter's holder.
        return (VerseCursorAdapter.VerseHolder) list(activity).getChildAt(child).getTag();
    }

    /** Taps the row's menu icon; the context menu shows as a list dialog. */
    static AlertDialog menu(Activity activity, int child) {
        row(activity, child).menuButton.performClick();
        // The click must open the dialog at once, since the latest dialog is read right after it
        // and cast to a platform AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The position of the menu's visible item, or -1. */
    static int find(AlertDialog menu, int itemId) {
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // Each adapter entry is the MenuItem itself, so matching its id gives the position
            // only among the items the dialog lists.
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    static void pick(Activity activity, int child, int itemId) {
        AlertDialog menu = menu(activity, child);
        int i = find(menu, itemId);
        assertTrue("menu item " + itemId, i >= 0);
        // The item id is passed as the row id, as a real tap on that entry would report it.
        menu.getListView().performItemClick(null, i, itemId);
    }

    /** Whether the screen's Snackbar shows the message, once an earlier one has slid away. */
    static boolean shown(Activity activity, int message) {
        // Up to 40 steps of 50 ms give the message two seconds of main-looper time; the text view
        // is looked up again each step because it may be absent or still show an earlier message.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null && activity.getString(message).contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }
}
