/*
 * Maps Song objects to rows of the "song" table and back, with the file path string as the key.
 * The static createTable and dropTable methods manage the schema. The instance methods are the
 * hooks SimpleDao calls: bindValues fills a write statement, readKey and readEntity pull columns
 * from a cursor, and getKey and updateKeyAfterInsert report the path as the key. Three positions
 * must stay in step for every column: the bind index (1-based), the cursor offset (0-based) and
 * the Properties ordinal.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Song;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "song": song files on the device, keyed by path.
 */
public class SongDao extends SimpleDao<Song, String> {

    public static final String TABLENAME = "song";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property path = new Property(0, String.class, "path", true, "path");
        public final static Property title = new Property(1, String.class, "title", false, "title");
        public final static Property singer = new Property(2, String.class, "singer", false, "singer");
    }

    public SongDao(DaoConfig config) {
        super(config);
    }

    public SongDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order path, title, singer fixes the positions that bindValues and readEntity
        // use.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'path' TEXT PRIMARY KEY NOT NULL," + // 0: path
                "'title' TEXT," + // 1: title
                "'singer' TEXT);"); // 2: singer
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Song entity) {
        // Clears any values left from an earlier use of the same statement before all three are
        // bound again.
        stmt.clearBindings();
        // The path goes straight to SQLiteStatement.bindString, which throws
        // IllegalArgumentException on null, so a Song without a path cannot be written; title and
        // singer use the inherited helper instead.
        stmt.bindString(1, entity.path);
        bindString(stmt, 2, entity.title);
        bindString(stmt, 3, entity.singer);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public Song readEntity(Cursor cursor, int offset) {
        Song entity = new Song();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Song entity, int offset) {
        // Columns are read relative to offset, so the song's columns can sit anywhere in a wider
        // cursor; with offset 0, path is column 0, title 1 and singer 2.
        entity.path = cursor.getString(offset);
        entity.title = getString(cursor, offset + 1);
        entity.singer = getString(cursor, offset + 2);
    }

    @Override
    protected String updateKeyAfterInsert(Song entity, long rowId) {
        // The row id from the insert is ignored, because the key is the path the caller already
        // set.
        return entity.path;
    }

    @Override
    public String getKey(Song entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.path : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
