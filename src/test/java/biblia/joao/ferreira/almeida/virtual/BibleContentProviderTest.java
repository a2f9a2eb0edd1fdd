/*
 * Checks that the provider answers each of its five URIs with rows from the database singleton and
 * returns null for any other path. The provider is attached by hand and queried directly rather
 * than through a content resolver. One favorite and one note are written first through the same
 * database instance, so the favorites and notes URIs each return exactly one row.
 */
package biblia.joao.ferreira.almeida.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/** The older-version provider, not registered (PrataAjudan holds the authority), queried directly. */
@RunWith(RobolectricTestRunner.class)
public class BibleContentProviderTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Counts the rows and then closes the cursor through try-with-resources, so no query leaves a
     * cursor open.
     */
    private static int count(Cursor cursor) {
        try (Cursor rows = cursor) {
            return rows.getCount();
        }
    }

    @Test
    public void answersItsFiveUrisFromTheDatabase() {
        BibleContentProvider provider = new BibleContentProvider();
        // attachInfo calls the provider's onCreate, which must run before any query.
        provider.attachInfo(app, null);
        BibleDatabase database = BibleDatabase.getInstance(app);
        database.toggleFavorite("1");
        database.saveNote("2", "nota");

        assertEquals(66, count(provider.query(BibleContentProvider.booksUri, null, null, null, null)));
        // The book number goes in the sortOrder argument: "19" selects that book's 150 chapters.
        assertEquals(150, count(provider.query(BibleContentProvider.chaptersUri, null, null, null, "19")));
        // The chapter goes in selection and the book in sortOrder, so chapter "23" of book "19"
        // returns 6 verses. The first row's "texto" column is then checked.
        try (Cursor verses = provider.query(BibleContentProvider.versesUri, null, "23", null, "19")) {
            assertEquals(6, verses.getCount());
            verses.moveToFirst();
            assertEquals("Texto de exemplo do versículo 1 do capítulo 23 de Salmos.", verses.getString(verses.getColumnIndexOrThrow("texto")));
        }
        assertEquals(1, count(provider.query(BibleContentProvider.favoritesUri, null, null, null, null)));
        assertEquals(1, count(provider.query(BibleContentProvider.notesUri, null, null, null, null)));
        // A path the provider does not match returns null, not an empty cursor.
        assertNull(provider.query(Uri.parse("content://biblia.joao.ferreira.almeida.virtual/other"), null, null, null, null));
    }
}
