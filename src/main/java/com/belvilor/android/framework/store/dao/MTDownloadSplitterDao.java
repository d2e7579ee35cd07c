/*
 * Maps MTDownloadSplitter entities to rows of one SQLite table keyed by a text id, through
 * greenDAO's AbstractDao by way of SimpleDao. bindValues writes each field to the statement slot
 * one above its Property ordinal, and readEntity reads it back from cursor position offset plus
 * that ordinal. The createTable column order, the binds and the reads must therefore change
 * together.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "mt_splitter": the parts of multi-connection downloads.
 */
public class MTDownloadSplitterDao extends SimpleDao<MTDownloadSplitter, String> {

    public static final String TABLENAME = "mt_splitter";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property wid = new Property(1, String.class, "wid", false, "wid");
        public final static Property startPos = new Property(2, long.class, "startPos", false, "startPos");
        public final static Property endPos = new Property(3, long.class, "endPos", false, "endPos");
        public final static Property completeSize = new Property(4, long.class, "completeSize", false, "completeSize");
    }

    public MTDownloadSplitterDao(DaoConfig config) {
        super(config);
    }

    public MTDownloadSplitterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'id' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'wid' TEXT," + // 1: wid
                "'startPos' INTEGER," + // 2: startPos
                "'endPos' INTEGER," + // 3: endPos
                "'completeSize' INTEGER);"); // 4: completeSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    /**
     * Statement slots are 1-based, so id (ordinal 0) goes to slot 1 and completeSize (ordinal 4)
     * goes to slot 5. clearBindings must come first because bindString skips a null wid, which
     * leaves its slot empty. That slot is then written as NULL instead of keeping a value left
     * from the previous entity.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, MTDownloadSplitter entity) {
        stmt.clearBindings();
        // Android's bindString rejects a null argument, so an entity must have its id set before
        // it is saved.
        stmt.bindString(1, entity.id);
        bindString(stmt, 2, entity.wid);
        stmt.bindLong(3, entity.startPos);
        stmt.bindLong(4, entity.endPos);
        stmt.bindLong(5, entity.completeSize);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public MTDownloadSplitter readEntity(Cursor cursor, int offset) {
        MTDownloadSplitter entity = new MTDownloadSplitter();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * offset is where this entity's columns begin in the cursor row, and each column is read at
     * offset plus 0 to 4. A NULL wid comes back as "" through getString, while a NULL position or
     * size reads as 0 through getLong.
     */
    @Override
    public void readEntity(Cursor cursor, MTDownloadSplitter entity, int offset) {
        entity.id = cursor.getString(offset);
        entity.wid = getString(cursor, offset + 1);
        entity.startPos = cursor.getLong(offset + 2);
        entity.endPos = cursor.getLong(offset + 3);
        entity.completeSize = cursor.getLong(offset + 4);
    }

    /**
     * The key is the text id the caller supplied, so the SQLite rowId from the insert is not used.
     */
    @Override
    protected String updateKeyAfterInsert(MTDownloadSplitter entity, long rowId) {
        return entity.id;
    }

    @Override
    public String getKey(MTDownloadSplitter entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
