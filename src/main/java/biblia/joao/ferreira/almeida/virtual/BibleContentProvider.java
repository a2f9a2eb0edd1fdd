/*
 * A read-only content provider that routes five URIs to BibleDatabase queries: books, chapters of
 * a book, verses of a chapter, favourites and notes. query matches the path with the static
 * UriMatcher and returns the database's cursor. The write and type methods do nothing and return
 * null or 0. The chapter and verse routes read their numbers from the sortOrder and selection
 * arguments as plain integers, not as SQL.
 */
package biblia.joao.ferreira.almeida.virtual;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

public class BibleContentProvider extends ContentProvider {
    public static final Uri booksUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/books");
    public static final Uri chaptersUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/chaps");
    public static final Uri versesUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/vers");
    public static final Uri favoritesUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/favs");
    public static final Uri notesUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/nots");

    /**
     * The codes 1 to 5 registered below must agree with the cases in query. An unknown path
     * matches NO_MATCH (-1), and query then returns null.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "books", 1);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "chaps", 2);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "vers", 3);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "favs", 4);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "nots", 5);
    }

    BibleDatabase bibleDatabase;

    @Override
    public boolean onCreate() {
        // This is its own BibleDatabase object, separate from the getInstance one that
        // BaseActivity gives the screens.
        bibleDatabase = new BibleDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        // The database is opened on every query before the switch, so each route reads an open
        // database; an unmatched URI opens it too.
        bibleDatabase.open();
        switch(match){
            case 1:
                // getBooks is called with 0 and 100 whatever projection, selection or sort order
                // the caller passes.
                return bibleDatabase.getBooks(0, 100);
            case 2:
                // sortOrder carries the book number as text, for example "3". Integer.valueOf
                // throws NumberFormatException for null or non-numeric text.
                return bibleDatabase.getChapters(Integer.valueOf(sortOrder));
            case 3:
                // sortOrder is the book and selection the chapter: chapter 5 of book 3 is asked
                // for with selection "5" and sortOrder "3".
                return bibleDatabase.getVerses(Integer.valueOf(sortOrder), Integer.valueOf(selection));
            case 4:
                return bibleDatabase.getFavorites();
            case 5:
                return bibleDatabase.getNotes();
            default: return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
