/*
 * Tests AntioquCarreir, the chapter grid opened with "Book" and "BookName" extras. The grid fills
 * after it is set up, so each test waits until its adapter has cells before reading them. Tapping
 * cell i starts PerpleDario for chapter i+1, passing the book's chapter count and name. The
 * chapter read last is kept in BibleHelper's preferences, drawn in white and scrolled into view
 * the next time the grid opens. The screen also opens without extras, and its home menu item
 * starts BaalinMuitos.
 */
package biblia.joao.ferreira.almeida.virtual.propihirao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import biblia.joao.ferreira.almeida.virtual.BaalinMuitos;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.TestSupport;
import biblia.joao.ferreira.almeida.virtual.common.BibleHelper;

/** The chapter grid of one book. */
@RunWith(RobolectricTestRunner.class)
public class AntioquCarreirTest {

    /**
     * Builds and shows the activity, then waits, because the adapter count stays zero until the
     * chapters have loaded.
     */
    private AntioquCarreir open(int book, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AntioquCarreir.class)
                .putExtra("Book", book).putExtra("BookName", name);
        AntioquCarreir chapters = Robolectric.buildActivity(AntioquCarreir.class, intent).setup().visible().get();
        GridView grid = chapters.findViewById(R.id.eestenFlorest);
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0);
        return chapters;
    }

    @Test
    public void tappingAChapterOpensTheReaderAndHighlightsItNextTime() throws Exception {
        AntioquCarreir chapters = open(1, "Gênesis");
        GridView grid = chapters.findViewById(R.id.eestenFlorest);
        // Book 1 has 50 chapters, and the grid shows one cell per chapter.
        assertEquals(50, grid.getAdapter().getCount());

        View cell = grid.getAdapter().getView(2, null, grid);
        // Position 2 is the third cell, so the reader is asked for chapter 3: positions start at
        // 0, chapters at 1.
        grid.performItemClick(cell, 2, grid.getAdapter().getItemId(2));
        Intent reader = shadowOf(chapters).getNextStartedActivity();
        assertEquals(PerpleDario.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(50, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Gênesis", reader.getStringExtra("BookName"));

        AntioquCarreir again = open(1, "Gênesis");
        GridView grid2 = again.findViewById(R.id.eestenFlorest);
        // The reopened grid reads the stored last chapter: only the tapped cell at position 2 has
        // white text, and the cell after it keeps another colour.
        TextView third = (TextView) grid2.getAdapter().getView(2, null, grid2);
        TextView fourth = (TextView) grid2.getAdapter().getView(3, null, grid2);
        assertEquals(Color.WHITE, third.getCurrentTextColor());
        assertTrue(fourth.getCurrentTextColor() != Color.WHITE);
    }

    @Test
    public void lastChapterReadIsOnScreenWhenTheGridOpens() throws Exception {
        // The value "100" under "lastSalmos" marks chapter 100 of book 19, which sits at grid
        // position 99.
        BibleHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("lastSalmos", "100").apply();
        ActivityController<AntioquCarreir> controller = Robolectric.buildActivity(AntioquCarreir.class,
                new Intent(RuntimeEnvironment.getApplication(), AntioquCarreir.class).putExtra("Book", 19).putExtra("BookName", "Salmos"));
        // The lifecycle runs in two halves so that the chapters are in the adapter before resume
        // and visible, and the scroll to the stored chapter can happen when the grid is laid out.
        GridView grid = controller.create().start().get().findViewById(R.id.eestenFlorest);
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0); // the chapters are in before the grid shows
        controller.postCreate(null).resume().visible();
        // Waits for the grid to leave the top, then checks that position 99 lies between the first
        // and last visible positions.
        TestSupport.idleUntil(() -> grid.getFirstVisiblePosition() > 0);
        assertTrue(grid.getFirstVisiblePosition() <= 99 && 99 <= grid.getLastVisiblePosition());
    }

    @Test
    public void openedWithoutABookTheScreenStillOpens() {
        AntioquCarreir chapters = Robolectric.buildActivity(AntioquCarreir.class).setup().visible().get();
        // With no extras the activity is still set up and does not finish itself.
        assertFalse(chapters.isFinishing());
    }

    @Test
    public void homeItemIsShownAndOpensTheBookGrid() throws Exception {
        AntioquCarreir chapters = open(19, "Salmos");
        // Book 19 gives 150 cells, one per chapter.
        assertEquals(150, ((GridView) chapters.findViewById(R.id.eestenFlorest)).getAdapter().getCount());
        shadowOf(chapters).clickMenuItem(R.id.menu_home);
        assertEquals(BaalinMuitos.class.getName(), shadowOf(chapters).getNextStartedActivity().getComponent().getClassName());
    }
}
