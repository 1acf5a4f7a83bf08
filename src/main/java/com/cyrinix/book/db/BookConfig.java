/*
 * Keeps the reading position (chapter and page) and the day/night mode for the current book in a
 * SQLite table with one row per book id, and passes font size, line space and colours straight
 * through from BookOriginalInfo. The constructor loads the stored row into three cached fields
 * through refresh. Each setter changes its field and then writes all three fields at once through
 * save, so the row always matches the cache. The cached fields are read and written only inside
 * synchronized methods.
 */
package com.cyrinix.book.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrinix.book.resource.BookOriginalInfo;

/**
 * The reader's settings: the reading position (chapter and page) and the day/night mode are kept
 * in SQLite, one row per book; font and colours come from BookOriginalInfo.
 */
public class BookConfig extends SQLiteOpenHelper {
    private static final String DB_NAME = "book.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "book_config";

    /**
     * Fetched once at construction; its book id is the key of every row read or written.
     */
    private final BookOriginalInfo __info;
    /**
     * These defaults of chapter 0, page 0 and day mode stand when refresh finds no row.
     */
    private int __chapterIndex = 0;
    private int __pageIndex = 0;
    private int __dayNightMode = 0;

    public BookConfig(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        __info = BookOriginalInfo.Instance();
        // Opening the database here creates the table through onCreate on the first run.
        refresh();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // book_id is the primary key, which is what lets save replace a book's row instead of
        // adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (book_id TEXT PRIMARY KEY, chapter INTEGER NOT NULL,"
                + " page INTEGER NOT NULL, day_night INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reads the stored values again; a book with no row starts at its first page in day mode.
     */
    public synchronized void refresh() {
        Cursor c = getReadableDatabase().query(TABLE, new String[] { "chapter", "page", "day_night" },
                "book_id = ?", new String[] { __info.getBookId() }, null, null, null);
        // With no row for this book the fields keep whatever they held before.
        if (c.moveToFirst()) {
            __chapterIndex = c.getInt(0);
            __pageIndex = c.getInt(1);
            __dayNightMode = c.getInt(2);
        }
        c.close();
    }

    private void save() {
        ContentValues values = new ContentValues();
        values.put("book_id", __info.getBookId());
        values.put("chapter", __chapterIndex);
        values.put("page", __pageIndex);
        values.put("day_night", __dayNightMode);
        // CONFLICT_REPLACE swaps out the existing row: after updatePosition(1, 0) then
        // setPageIndex(2) the row reads chapter 1, page 2 and the current mode.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The chapter being read.
     */
    public synchronized int getChapterIndex() {
        return __chapterIndex;
    }

    /**
     * The page being read in its chapter.
     */
    public synchronized int getPageIndex() {
        return __pageIndex;
    }

    /**
     * Only the page changes; the stored chapter stays as it was.
     */
    public synchronized void setPageIndex(int pageIndex) {
        __pageIndex = pageIndex;
        save();
    }

    /**
     * Both values are set before the single save, so no row ever holds the new chapter with the
     * old page.
     */
    public synchronized void updatePosition(int chapterIndex, int pageIndex) {
        __chapterIndex = chapterIndex;
        __pageIndex = pageIndex;
        save();
    }

    /**
     * 0 for day, any other value for night.
     */
    public synchronized int getDayNightMode() {
        return __dayNightMode;
    }

    /**
     * The value is stored as given, so any non-zero mode is kept as it is.
     */
    public synchronized void setDayNightMode(int mode) {
        __dayNightMode = mode;
        save();
    }

    /**
     * These are not stored per book and need no lock: each returns a default from
     * BookOriginalInfo.
     */
    public int getFontSize() {
        return __info.getDefaultFontSize();
    }

    public int getLineSpace() {
        return __info.getDefaultLineSpace();
    }

    public int getDayFontColor() {
        return __info.getDefaultDayFontColor();
    }

    public int getDayBackground() {
        return __info.getDefaultDayBackground();
    }

    public int getNightFontColor() {
        return __info.getDefaultNightFontColor();
    }

    public int getNightBackground() {
        return __info.getDefaultNightBackground();
    }
}
