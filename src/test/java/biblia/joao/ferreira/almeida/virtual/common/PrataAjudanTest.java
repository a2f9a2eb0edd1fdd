/*
 * Queries the app's content provider through the URIs that PrataAjudan.getInstance() holds,
 * passing arguments the way the screens' loaders do. count() runs a query, closes the cursor
 * through try-with-resources and returns the row count. A null cursor would throw there, so the
 * unknown-path test calls the resolver directly. The provider reuses query arguments: chapter
 * queries take the book number in sortOrder, and verse queries take the chapter in selection and
 * the book in sortOrder.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/** The provider's URI routing, queried as the screens' loaders query it. */
@RunWith(RobolectricTestRunner.class)
public class PrataAjudanTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final PrataAjudan uris = PrataAjudan.getInstance();

    private int count(Uri uri, String selection, String sortOrder) {
        try (Cursor cursor = resolver.query(uri, null, selection, null, sortOrder)) {
            return cursor.getCount();
        }
    }

    @Test
    public void booksSplitAtTheLastOldTestamentBook() {
        // The counts split the books so 39 + 27 = 66.
        assertEquals(66, count(uris.booksUri, null, null));
        assertEquals(39, count(uris.oldBooksUri, null, null));
        assertEquals(27, count(uris.newBooksUri, null, null));
    }

    @Test
    public void chaptersTakeTheBookInSortOrderAndVersesTheChapterInSelection() {
        // Book 19, passed as sortOrder, has 150 chapters.
        assertEquals(150, count(uris.chaptersUri, null, "19"));
        // Selection "3" with sortOrder "43" must return rows where capitulo is 3 and libro is 43.
        try (Cursor cursor = resolver.query(uris.versesUri, null, "3", null, "43")) {
            cursor.moveToFirst();
            assertEquals(3, cursor.getInt(cursor.getColumnIndexOrThrow("capitulo")));
            assertEquals(43, cursor.getInt(cursor.getColumnIndexOrThrow("libro")));
        }
    }

    @Test
    public void favouritesNotesAndMarksListOnlyTheirVerses() {
        // Both lists must start empty for the later counts of one to mean one added row.
        assertEquals(0, count(uris.favoritesUri, null, null));
        assertEquals(0, count(uris.highlightsUri, null, null));
        BibleDatabase database = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.toggleFavorite("1");
        // A single mark is set. Neither call adds a note, so the notes count stays 0.
        database.setMark("2", 3);
        assertEquals(1, count(uris.favoritesUri, null, null));
        assertEquals(1, count(uris.highlightsUri, null, null));
        assertEquals(0, count(uris.notesUri, null, null));
    }

    @Test
    public void unknownPathAnswersNothing() {
        // An unmatched path returns null, not an empty cursor, so callers must check for null
        // before reading.
        assertNull(resolver.query(Uri.parse("content://biblia.joao.ferreira.almeida.virtual/other"), null, null, null, null));
    }
}
