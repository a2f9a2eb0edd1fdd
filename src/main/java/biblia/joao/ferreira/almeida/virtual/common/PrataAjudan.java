/*
 * A read-only content provider that maps short URI paths to BibleDatabase getters. The constructor
 * registers a code per path, and onCreate fetches the database. query matches the URI, reopens the
 * database when needed and calls the getter for that code. The book list can be fetched whole or
 * in two halves, split at an index read on every query. Chapter and verse requests carry their
 * numbers in the sortOrder and selection arguments instead of SQL.
 */
package biblia.joao.ferreira.almeida.virtual.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import biblia.joao.ferreira.almeida.virtual.OfertasPorta;
import biblia.joao.ferreira.almeida.virtual.R;
import biblia.joao.ferreira.almeida.virtual.v1.BibleDatabase;

/**
 * Content provider over BibleDatabase. Only query returns data; insert, update and delete change
 * nothing.
 */
public class PrataAjudan extends ContentProvider {
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * getInstance builds this object through the constructor alone, so the framework never calls
     * onCreate on it. It is created lazily under the class lock.
     */
    private static PrataAjudan instance;
    BibleDatabase bibleDatabase;

    /**
     * This field is static, so every instance shares the value last parsed by query. It holds 0
     * until the first query runs.
     */
    public static int splitIndex;

    public synchronized static PrataAjudan getInstance() {
        if (instance == null) {
            instance = new PrataAjudan();
        }
        return instance;
    }

    /**
     * Each URI's path is one of those registered in the constructor, so passing it to query
     * selects the matching case.
     */
    public final Uri booksUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/books");
    public final Uri chaptersUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/chaps");
    public final Uri versesUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/vers");
    public final Uri favoritesUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/favs");
    public final Uri notesUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/nots");
    public final Uri highlightsUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/high");
    public final Uri oldBooksUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/books_old");
    public final Uri newBooksUri = Uri.parse("content://biblia.joao.ferreira.almeida.virtual/books_new");

    public PrataAjudan() {
        // Highlights use code 8, while the old and new book halves use 6 and 7. The switch in
        // query must stay in step with these codes.
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "books", 1);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "chaps", 2);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "vers", 3);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "favs", 4);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "nots", 5);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "high", 8);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "books_old", 6);
        uriMatcher.addURI("biblia.joao.ferreira.almeida.virtual", "books_new", 7);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful load. The database object is only fetched here, with
        // the provider's context.
        bibleDatabase = BibleDatabase.getInstance(getContext());
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        Cursor cursor = null;
        // Only the path decides the case. projection is never read, and selection and sortOrder
        // are read only by the chapter and verse cases.
        int uriType = uriMatcher.match(uri);

        // Read from a string resource on every query and must parse as an int. For example, 39
        // gives getBooks(0, 39) for books_old and getBooks(40, 100) for books_new.
        splitIndex = Integer.parseInt(OfertasPorta.getAppContext().getString(R.string.uoetkhOferece));

        // Reopens the bibleDatabase before a query if it was closed.
        if (bibleDatabase != null && !bibleDatabase.isOpen()) {
            bibleDatabase.open();
        }

        // bibleDatabase is set only in onCreate. While it is null, or when the URI matches no code,
        // query returns null.
        if (bibleDatabase != null) {
            switch (uriType) {
                case 1:
                    // Getting books
                    cursor = bibleDatabase.getBooks(0, 100);
                    break;
                case 2:
                    // Getting chapters
                    cursor = bibleDatabase.getChapters(Integer.parseInt(sortOrder));
                    break;
                case 3:
                    // Getting verses
                    cursor = bibleDatabase.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                    break;
                case 4:
                    // Getting favorites
                    cursor = bibleDatabase.getFavorites();
                    break;
                case 5:
                    // Getting notes
                    cursor = bibleDatabase.getNotes();
                    break;
                case 8:
                    // Getting highlights
                    cursor = bibleDatabase.getHighlights();
                    break;
                case 6:
                    // Loading first half of books table
                    cursor = bibleDatabase.getBooks(0, splitIndex);
                    break;
                case 7:
                    // Loading second half of books table
                    cursor = bibleDatabase.getBooks(splitIndex + 1, 100);
                    break;
            }
        }

        return cursor;

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returning null from insert and 0 from delete and update reports that no row was
        // inserted, deleted or changed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
