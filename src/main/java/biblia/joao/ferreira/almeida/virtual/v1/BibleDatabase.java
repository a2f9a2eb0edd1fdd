/*
 * A single SQLiteOpenHelper for the app, reached through getInstance. The data is built once:
 * onCreate replays the bundled SQL script statement by statement. After that, each reader method
 * runs a parameterised query and either returns a Cursor the caller must close, or returns one
 * value through queryInt or queryString. Verse rows are addressed by _id, passed as a String,
 * while title, commentary and note lookups take the book's orden value from getBookOrder. Writes
 * are updates on versiculos, and each reports whether a row matched.
 */
package biblia.joao.ferreira.almeida.virtual.v1;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The app's SQLite database. On first open it is built from assets/bible.sql: table libros (the
 * 66 books), versiculos (verses with the user's mark, favourite flag and note) and comentarios
 * (verse titles and commentary, keyed by book order, chapter and verse).
 * Every cursor has an _id column; mark, bis and fav hold 0 or 1 (mark: 0 or a colour id).
 */
public class BibleDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bible.db";
    private static final int DATABASE_VERSION = 1;
    private static final String SQL_FILE = "bible.sql";

    /**
     * One shared column list makes getVerses, searchVerses, getFavorites, getHighlights and
     * getNotes return the same column order; getNotes appends notas and date after it.
     */
    private static final String VERSE_COLUMNS = "_id, libro, capitulo, numero, texto, mark, bis";

    /**
     * Created lazily in getInstance, which is synchronized so that two threads cannot build two
     * helpers.
     */
    private static BibleDatabase instance;
    private final AssetManager assets;
    /**
     * Set only by open() and read by isOpen(). The query methods ask the helper for a handle
     * themselves and never read this field.
     */
    private SQLiteDatabase database;

    public synchronized static BibleDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context outlives any activity, so the singleton keeps no screen
            // alive.
            instance = new BibleDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public BibleDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        assets = context.getAssets();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each statement of the SQL file; a statement ends with ";" at the end of a line.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(assets.open(SQL_FILE), StandardCharsets.UTF_8))) {
            // Lines gather here until one ends with a semicolon, so one statement may span several
            // lines. For example, "INSERT INTO libros" on one line and "VALUES (...);" on the next
            // are run as a single execSQL call.
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                // Blank lines and lines that begin with -- are skipped. A -- comment placed after
                // code on the same line is kept and passed on to SQLite.
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                // The test uses the trimmed line, so spaces after the semicolon still end the
                // statement. Text left after the last semicolon is never executed.
                if (trimmed.endsWith(";")) {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            // SQLiteOpenHelper runs onCreate inside a transaction, so this exception rolls back a
            // partial build and the next open starts again.
            throw new IllegalStateException("Cannot read assets/" + SQL_FILE, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public void open() {
        // Keeps the writable handle that isOpen reports on.
        database = getWritableDatabase();
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /** Books whose id lies between from and to (both included): _id, nombre, capitulos. */
    public Cursor getBooks(int from, int to) {
        // BETWEEN includes both ends. Rows come back in orden order, not _id order; the launcher
        // calls getBooks(0, 100) to count the books.
        return getReadableDatabase().rawQuery(
                "SELECT _id, nombre, capitulos FROM libros WHERE _id BETWEEN ? AND ? ORDER BY orden",
                new String[]{String.valueOf(from), String.valueOf(to)});
    }

    /** One row per chapter of the book, 1 to its chapter count: _id and capitulo (both the number). */
    public Cursor getChapters(int book) {
        // A recursive CTE counts from 1 up to capitulos: capitulos 3 gives rows 1, 2 and 3. For an
        // unknown book the subquery is NULL, and for capitulos 0 the comparison fails, so both
        // cases still return the single row 1.
        return getReadableDatabase().rawQuery(
                "WITH RECURSIVE chapters(capitulo) AS (SELECT 1 UNION ALL SELECT capitulo + 1 FROM chapters"
                        + " WHERE capitulo < (SELECT capitulos FROM libros WHERE _id = ?))"
                        + " SELECT capitulo AS _id, capitulo FROM chapters",
                new String[]{String.valueOf(book)});
    }

    /** The verses of one chapter: _id, libro, capitulo, numero, texto, mark, bis. */
    public Cursor getVerses(int book, int chapter) {
        // book here is the libros _id, not orden; rows come back ordered by verse number.
        return getReadableDatabase().rawQuery(
                "SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter)});
    }

    /** The verses of one chapter whose text contains the given text; columns as getVerses. */
    public Cursor searchVerses(int book, int chapter, String text) {
        // The text is wrapped in % for a "contains" match. SQLite LIKE ignores case only for ASCII
        // letters, and any % or _ in the text also act as wildcards.
        return getReadableDatabase().rawQuery(
                "SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ?"
                        + " AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(book), String.valueOf(chapter), "%" + text + "%"});
    }

    /** Favourite verses: _id, libro, capitulo, numero, texto, mark, bis. */
    public Cursor getFavorites() {
        return getReadableDatabase().rawQuery(
                "SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE fav = 1 ORDER BY libro, capitulo, numero",
                null);
    }

    /** Verses with a colour mark: _id, libro, capitulo, numero, texto, mark, bis. */
    public Cursor getHighlights() {
        // mark <> 0 also leaves out NULL marks, because a comparison with NULL is never true.
        return getReadableDatabase().rawQuery(
                "SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE mark <> 0 ORDER BY libro, capitulo, numero",
                null);
    }

    /** Verses with a note: _id, libro, capitulo, numero, texto, mark, bis, notas, date. */
    public Cursor getNotes() {
        // NULL notes and empty notes are both left out: deleteNote writes NULL, and saving empty
        // text writes an empty string.
        return getReadableDatabase().rawQuery(
                "SELECT " + VERSE_COLUMNS + ", notas, date FROM versiculos"
                        + " WHERE notas IS NOT NULL AND notas <> '' ORDER BY libro, capitulo, numero",
                null);
    }

    public int getChapterCount(int book) {
        // queryInt gives 0 for an unknown book, so callers see zero chapters instead of an error.
        return queryInt("SELECT capitulos FROM libros WHERE _id = ?", String.valueOf(book));
    }

    public String getBookName(int book) {
        return queryString("SELECT nombre FROM libros WHERE _id = ?", String.valueOf(book));
    }

    /** The book's order, the key of the title, comment and note lookups below. */
    public int getBookOrder(int book) {
        // Returns 0 when the book id is unknown, and that 0 then finds no titles, comments or
        // notes.
        return queryInt("SELECT orden FROM libros WHERE _id = ?", String.valueOf(book));
    }

    /** The title shown above the verse, or null. */
    public String getVerseText(int bookOrder, int chapter, int verse) {
        // Keyed by orden, not by the libros _id, so pass getBookOrder(book).
        return queryString("SELECT titulo FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookOrder), String.valueOf(chapter), String.valueOf(verse));
    }

    /** The verse's commentary (HTML), or null. */
    public String getVerseComment(int bookOrder, int chapter, int verse) {
        return queryString("SELECT comentario FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ?",
                String.valueOf(bookOrder), String.valueOf(chapter), String.valueOf(verse));
    }

    /** The user's note on the verse, or null when it has none. */
    public String getVerseNote(int bookOrder, int chapter, int verse) {
        // The join with libros turns the book order back into the verse's book id. An empty note
        // counts as none, so the method returns null for it.
        return queryString("SELECT v.notas FROM versiculos v JOIN libros l ON l._id = v.libro"
                        + " WHERE l.orden = ? AND v.capitulo = ? AND v.numero = ? AND v.notas <> ''",
                String.valueOf(bookOrder), String.valueOf(chapter), String.valueOf(verse));
    }

    public boolean isFavorite(String id) {
        // An unknown id reads as 0, so it is not a favourite.
        return queryInt("SELECT fav FROM versiculos WHERE _id = ?", id) == 1;
    }

    /** Adds the verse to the favourites or removes it; true when it is a favourite now. */
    public boolean toggleFavorite(String id) {
        // A read followed by a write: the new value is the opposite of the stored one. Stored fav
        // 0 writes 1 and returns true; stored fav 1 writes 0 and returns false.
        boolean favorite = !isFavorite(id);
        ContentValues values = new ContentValues();
        values.put("fav", favorite ? 1 : 0);
        int rows = getWritableDatabase().update("versiculos", values, "_id = ?", new String[]{id});
        // An unknown id updates no rows, so the method returns false even though favorite was
        // computed as true.
        return rows > 0 && favorite;
    }

    /** Stores the verse's colour mark (0 clears it); true when the verse was found. */
    public boolean setMark(String id, int color) {
        ContentValues values = new ContentValues();
        values.put("mark", color);
        return getWritableDatabase().update("versiculos", values, "_id = ?", new String[]{id}) > 0;
    }

    /** The note on the verse with this row id, or null. */
    public String getNote(String id) {
        return queryString("SELECT notas FROM versiculos WHERE _id = ?", id);
    }

    /** Stores the note on the verse with this row id and the day it was written; true when found. */
    public boolean saveNote(String id, String text) {
        ContentValues values = new ContentValues();
        values.put("notas", text);
        // The date is stored as text in the device locale's short format, not as a timestamp.
        values.put("date", DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()));
        return getWritableDatabase().update("versiculos", values, "_id = ?", new String[]{id}) > 0;
    }

    /** Removes the note (and its date) from the verse with this row id; true when found. */
    public boolean deleteNote(String id) {
        ContentValues values = new ContentValues();
        // NULL rather than empty text; getNotes, getVerseNote and NoteStore's delete button all
        // treat it as no note.
        values.putNull("notas");
        values.putNull("date");
        return getWritableDatabase().update("versiculos", values, "_id = ?", new String[]{id}) > 0;
    }

    /**
     * A random verse: 0 verse number, 1 book id, 2 chapter, 3 book name, 4 text; empty when there
     * are no verses.
     */
    public ArrayList<String> loadVerses() {
        ArrayList<String> verse = new ArrayList<>();
        // ORDER BY RANDOM() LIMIT 1 picks one verse uniformly but has to visit every verse row to
        // do so.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto FROM versiculos v"
                        + " JOIN libros l ON l._id = v.libro ORDER BY RANDOM() LIMIT 1", null)) {
            if (cursor.moveToFirst()) {
                // All five columns are read as strings, numbers included, in the order of the
                // SELECT.
                for (int i = 0; i < 5; i++) {
                    verse.add(cursor.getString(i));
                }
            }
        }
        return verse;
    }

    private int queryInt(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // Returns 0 when no row matches, which callers cannot tell apart from a stored 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private String queryString(String sql, String... args) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            // Returns null when no row matches or when the stored value is NULL.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
