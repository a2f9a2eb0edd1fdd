/*
 * Tests the Verses chapter reader under Robolectric, launching it with real intents that carry the
 * Book, Chap, deIxado and BookName extras. open() stores the book total first, builds the activity
 * through to visible, and waits until the list has loaded, so every test starts from a filled
 * chapter. Each test reads navigation from the shadow's queue of started activities: prev and next
 * buttons, a swipe, the chapter grid, menu items and back. Marks, favourites, sharing, speech and
 * the footer toggles are checked through the adapter, the database, the recorded speech and the
 * shared preferences, which later opens read back.
 */
package biblia.joao.ferreira.almeida.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;
import biblia.joao.ferreira.almeida.virtual.common.CompaixMorrer;
import biblia.joao.ferreira.almeida.virtual.propihirao.AntioquCarreir;
import biblia.joao.ferreira.almeida.virtual.propihirao.DespidAssiria;
import biblia.joao.ferreira.almeida.virtual.propihirao.ImpiedaProfeci;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/** The older-version chapter reader, started with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class VersesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences store the activity reads. Tests write into it before a launch
     * and read the footer toggles back from it after clicks.
     */
    private final SharedPreferences prefs = BibleHelper.INSTANCE.getPreferences(app);

    /**
     * Launches a chapter and waits until it has loaded. The chapters argument is sent as deIxado,
     * the book's chapter count, which decides when next crosses into the following book. For
     * example, Gênesis 50 with 50 chapters leads to Êxodo 1.
     */
    private Verses open(int book, int chap, int chapters, String name) throws InterruptedException {
        // bookTotal must be set before launch. With 66 stored, next on Apocalipse 22 of 22 (book
        // 66) starts nothing.
        prefs.edit().putInt("bookTotal", 66).apply(); // as the launcher stores it
        Intent intent = new Intent(app, Verses.class).putExtra("Book", book).putExtra("Chap", chap)
                .putExtra("deIxado", chapters).putExtra("BookName", name);
        // setup() runs create, start and resume. visible() attaches the window so the list lays
        // out children that getChildAt can reach.
        Verses verses = Robolectric.buildActivity(Verses.class, intent).setup().visible().get();
        ListView list = verses.findViewById(android.R.id.list);
        // The adapter fills asynchronously. Row 0 is not a verse, because verse 1 shows at
        // position 1, so a count above one means at least one verse has arrived.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 1);
        return verses;
    }

    /**
     * Returns the visibility of a view inside an on-screen list child. A child index equals the
     * adapter position only while the list is scrolled to the top.
     */
    private static int shown(Verses verses, int position, int id) {
        return ((ListView) verses.findViewById(android.R.id.list)).getChildAt(position).findViewById(id).getVisibility();
    }

    /**
     * Returns null when the click started no activity. The assertNull checks for the first and
     * last chapters rely on this.
     */
    private static Intent clicked(Verses verses, int id) {
        verses.findViewById(id).performClick();
        return shadowOf(verses).getNextStartedActivity();
    }

    @Test
    public void opensTheChapterAndStepsToNeighbouringChaptersAndBooks() throws Exception {
        Verses genesis = open(1, 1, 50, "Gênesis");
        ListView list = genesis.findViewById(android.R.id.list);
        // Six rows: row 0, then the verses, with verse 1 at position 1.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Texto de exemplo do versículo 1 do capítulo 1 de Gênesis.",
                ((TextView) list.getChildAt(1).findViewById(R.id.ver_texto)).getText().toString());
        // Prev on Gênesis 1 starts nothing, because no book comes before it.
        assertNull(clicked(genesis, R.id.prev));
        Intent next = clicked(genesis, R.id.next);
        assertEquals(2, next.getIntExtra("Chap", 0));

        // On the last chapter of book 1, next moves to book 2, chapter 1, and carries that book's
        // own chapter count (40) and name.
        Intent exodus = clicked(open(1, 50, 50, "Gênesis"), R.id.next);
        assertEquals(2, exodus.getIntExtra("Book", 0));
        assertEquals(1, exodus.getIntExtra("Chap", 0));
        assertEquals(40, exodus.getIntExtra("deIxado", 0));
        assertEquals("Êxodo", exodus.getStringExtra("BookName"));

        Verses exodusOne = open(2, 1, 40, "Êxodo");
        ListView exodusList = exodusOne.findViewById(android.R.id.list);
        // A swipe on Êxodo 1 must step back across the book boundary to the previous book's last
        // chapter, Gênesis 50.
        TestSupport.swipe(exodusList, 50, 400);
        Intent back = shadowOf(exodusOne).getNextStartedActivity();
        assertEquals(1, back.getIntExtra("Book", 0));
        assertEquals(50, back.getIntExtra("Chap", 0));
        assertNull(clicked(open(66, 22, 22, "Apocalipse"), R.id.next));
    }

    /**
     * Opens the context menu for a visible row, which Robolectric shows as a platform AlertDialog
     * of MenuItems, then clicks the item whose id matches. If no item matches, nothing is clicked
     * and no failure is raised here, so a missing item only shows up in the assertions that
     * follow.
     */
    private static void contextItem(ListView list, int position, int id) {
        list.showContextMenuForChild(list.getChildAt(position));
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) {
                items.performItemClick(null, i, 0);
            }
        }
    }

    /**
     * Builds a fresh row from the adapter instead of reading the on-screen child, so the colour
     * reflects the adapter's current data before the list redraws. The row background must be a
     * ColorDrawable, or the cast throws.
     */
    private static int background(ListView list, int position) {
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    @Test
    public void tapsMarkAndUnmarkAVerseAndTheContextMenuTogglesTheFavourite() throws Exception {
        Verses psalm = open(19, 23, 6, "Salmos");
        ListView list = psalm.findViewById(android.R.id.list);
        // The real item id is passed so the activity sees the same id a real tap would give.
        long id = list.getItemIdAtPosition(2);
        list.performItemClick(list.getChildAt(2), 2, id);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The first tap on an unmarked verse opens the colour sheet. Picking a colour closes the
        // sheet and saves the mark.
        sheet.findViewById(R.id.green).performClick();
        assertFalse(sheet.isShowing());
        int green = app.getColor(R.color.tomaRei);
        // The mark is stored and reloaded asynchronously, so the test waits until the adapter
        // shows the colour.
        TestSupport.idleUntil(() -> background(list, 2) == green);
        assertEquals(green, background(list, 2));
        // A second tap on a marked verse clears the mark directly, with no sheet, and the row
        // returns to white.
        list.performItemClick(list.getChildAt(2), 2, id);
        TestSupport.idleUntil(() -> background(list, 2) != green);
        assertEquals(app.getColor(R.color.colorWhite), background(list, 2));

        BibleDatabase database = BibleDatabase.getInstance(app);
        // Choosing fav twice toggles the favourite on, then off. The database keys favourites by
        // the verse's list item id as a string.
        contextItem(list, 1, R.id.fav);
        assertTrue(database.isFavorite(String.valueOf(list.getItemIdAtPosition(1))));
        contextItem(list, 1, R.id.fav);
        assertFalse(database.isFavorite(String.valueOf(list.getItemIdAtPosition(1))));
    }

    @Test
    public void sharesAndCopiesAVerseWithItsReference() throws Exception {
        Verses john = open(43, 3, 21, "João");
        ListView list = john.findViewById(android.R.id.list);
        // Share and copy must produce the same text: the "Book C:V" reference, the quoted verse,
        // the app name, and a store link that ends in the package name.
        String text = "João 3:2\n\"Texto de exemplo do versículo 2 do capítulo 3 de João.\"\n"
                + john.getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + app.getPackageName();
        contextItem(list, 2, R.id.share);
        Intent chooser = shadowOf(john).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, so the text sits in the wrapped EXTRA_INTENT, not in the
        // chooser itself.
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        contextItem(list, 2, R.id.copy);
        assertEquals(text, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        contextItem(list, 2, R.id.face);
        // The face item shows a ShareDialog. The last content shown must quote the reference.
        ShareLinkContent shared = (ShareLinkContent) ShareDialog.shownContents.get(ShareDialog.shownContents.size() - 1);
        assertTrue(shared.getQuote().contains("João 3:2"));
    }

    @Test
    @Config(shadows = TestSupport.DeviceTts.class)
    public void readsTheChapterAloudExceptWhileTheSearchFiltersIt() throws Exception {
        Verses psalm = open(19, 23, 6, "Salmos");
        ListView list = psalm.findViewById(android.R.id.list);
        // The activity creates the engine during launch. The test completes its setup by calling
        // the init listener with SUCCESS itself.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        Toolbar bar = psalm.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem search = bar.getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("versículo 3 do", false);
        // The filter is applied asynchronously, so the test waits for the filtered count.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        psalm.findViewById(R.id.sound).performClick();
        // While a search filters the list, the sound button speaks nothing at all.
        assertTrue(speech.getSpokenTextList().isEmpty());

        search.collapseActionView();
        // Collapsing the search clears the filter, bringing back all 7 rows.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7);
        psalm.findViewById(R.id.sound).performClick();
        assertEquals("Salmos 23", speech.getSpokenTextList().get(0));
        // Seven utterances, one per row: the "Salmos 23" heading first, then verses 1 to 6, ending
        // with verse 6.
        assertEquals(7, speech.getSpokenTextList().size());
        assertEquals("Texto de exemplo do versículo 6 do capítulo 23 de Salmos.", speech.getLastSpokenText());
    }

    @Test
    public void returningToTheScreenShutsDownThePreviousSpeechEngine() {
        Intent intent = new Intent(app, Verses.class).putExtra("Book", 19).putExtra("Chap", 23)
                .putExtra("deIxado", 6).putExtra("BookName", "Salmos");
        ActivityController<Verses> screen = Robolectric.buildActivity(Verses.class, intent).setup();
        // The engine created during the first setup.
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // A full pause, stop, restart and resume cycle must shut down the old engine and create a
        // new one. The newest instance must still be live.
        screen.pause().stop().restart().start().resume();
        assertTrue(shadowOf(first).isShutdown());
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void footerTogglesCommentsAndNotesAndOpensTheTextSizeAndChapterDialogs() throws Exception {
        // The note is saved before the launch so the first load already includes it on verse 3's
        // row.
        BibleDatabase.getInstance(app).saveNote("19", "Nota"); // Salmos 23:3
        Verses psalm = open(19, 23, 150, "Salmos");
        assertEquals(View.VISIBLE, shown(psalm, 2, R.id.verse_comment));
        assertEquals(View.VISIBLE, shown(psalm, 3, R.id.verse_note));
        // The comments button writes showComments as false. Only a fresh open reads that
        // preference, so the test opens the chapter again.
        psalm.findViewById(R.id.comments).performClick();
        assertFalse(prefs.getBoolean("showComments", true));
        psalm = open(19, 23, 150, "Salmos");
        assertEquals(View.GONE, shown(psalm, 2, R.id.verse_comment));
        // The notes button likewise writes showNotes as false, and the next open hides the note.
        psalm.findViewById(R.id.notes).performClick();
        assertFalse(prefs.getBoolean("showNotes", true));

        psalm = open(19, 23, 150, "Salmos");
        assertEquals(View.GONE, shown(psalm, 3, R.id.verse_note));
        psalm.findViewById(R.id.text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals(3, prefs.getInt("fontSize", 0));
        // Clears any activity the size choice started, so the next read sees only the chapter
        // grid's intent.
        shadowOf(psalm).getNextStartedActivity();

        ((TextView) psalm.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title)).performClick();
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        // The chapter grid is the first child of the dialog's custom frame. It has one cell per
        // deIxado chapter, so 150 cells here.
        GridView chapters = (GridView) custom.getChildAt(0);
        assertEquals(150, chapters.getAdapter().getCount());
        // Grid positions start at zero, so position 4 opens chapter 5 of the same book.
        chapters.performItemClick(null, 4, 4);
        Intent chapter = shadowOf(psalm).getNextStartedActivity();
        assertEquals(19, chapter.getIntExtra("Book", 0));
        assertEquals(5, chapter.getIntExtra("Chap", 0));
    }

    @Test
    public void menuItemsOpenTheirScreensAndBackReturnsToTheChapterGrid() throws Exception {
        Verses psalm = open(19, 23, 150, "Salmos");
        // Pairs each menu item id with the activity class it must start.
        Object[][] targets = {{R.id.menu_settings, CompaixMorrer.class}, {R.id.init, BaalinMuitos.class},
                {R.id.notes, ImpiedaProfeci.class}, {R.id.favorites, DespidAssiria.class}, {R.id.menu_ads, Subscription.class}};
        for (Object[] target : targets) {
            // No menu item finishes the screen, so one activity serves every item in turn.
            shadowOf(psalm).clickMenuItem((Integer) target[0]);
            assertEquals(((Class<?>) target[1]).getName(), shadowOf(psalm).getNextStartedActivity().getComponent().getClassName());
        }
        // Back does not simply return. It starts AntioquCarreir for the current book, with its
        // number and name, and finishes this screen.
        psalm.onBackPressed();
        Intent grid = shadowOf(psalm).getNextStartedActivity();
        assertEquals(AntioquCarreir.class.getName(), grid.getComponent().getClassName());
        assertEquals(19, grid.getIntExtra("Book", 0));
        assertEquals("Salmos", grid.getStringExtra("BookName"));
        assertTrue(psalm.isFinishing());
    }
}
