/*
 * Checks that a list row reused while scrolling drops what it held for the verse it showed before.
 * Twelve verses are favourited and marked, and only verse 1 gets a note. Each of the favourites
 * and marked screens is then scrolled until that verse is off screen. Every visible row's menu
 * must then lack item 7777, the item the reader test uses to copy a note.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static biblia.joao.ferreira.almeida.virtual.propihirao.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/** Rows that scrolling hands from one verse to another in the favourites and marked lists. */
@RunWith(RobolectricTestRunner.class)
public class ScrolledRowsTest {

    @Test
    public void aReusedRowOffersNoNoteOfTheVerseItShowedBefore() throws Exception {
        BibleDatabase db = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (int id = 1; id <= 12; id++) {
            db.toggleFavorite(String.valueOf(id));
            db.setMark(String.valueOf(id), 2);
        }
        db.saveNote("1", "nota");
        for (Class<? extends Activity> screen : Arrays.asList(DespidAssiria.class, ResgateZsioh.class)) {
            Activity activity = open(screen);
            for (int i = 0; i < 6; i++) {
                // Six scrolls of 150 pixels, each followed by idling so that rows get rebound,
                // take verse 1 out of view.
                list(activity).scrollListBy(150);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Gênesis 1:1, the verse with the note, has scrolled away.
            for (int row = 0; row < list(activity).getChildCount(); row++) {
                // Child indexes count the rows now visible, all of which show verses without a
                // note.
                assertEquals(-1, find(menu(activity, row), 7777));
            }
        }
    }
}
