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
public class TodopoderosoTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static int count(Cursor cursor) {
        try (Cursor rows = cursor) {
            return rows.getCount();
        }
    }

    @Test
    public void answersItsFiveUrisFromTheDatabase() {
        Todopoderoso provider = new Todopoderoso();
        provider.attachInfo(app, null);
        BibleDatabase database = BibleDatabase.getInstance(app);
        database.toggleFavorite("1");
        database.saveNote("2", "nota");

        assertEquals(66, count(provider.query(Todopoderoso.booksUri, null, null, null, null)));
        assertEquals(150, count(provider.query(Todopoderoso.chaptersUri, null, null, null, "19")));
        try (Cursor verses = provider.query(Todopoderoso.versesUri, null, "23", null, "19")) {
            assertEquals(6, verses.getCount());
            verses.moveToFirst();
            assertEquals("Texto de exemplo do versículo 1 do capítulo 23 de Salmos.", verses.getString(verses.getColumnIndexOrThrow("texto")));
        }
        assertEquals(1, count(provider.query(Todopoderoso.favoritesUri, null, null, null, null)));
        assertEquals(1, count(provider.query(Todopoderoso.notesUri, null, null, null, null)));
        assertNull(provider.query(Uri.parse("content://biblia.joao.ferreira.almeida.virtual/other"), null, null, null, null));
    }
}
