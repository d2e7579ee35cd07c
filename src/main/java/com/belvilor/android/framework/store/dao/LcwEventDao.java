/*
 * Keeps card view events in the lcw table, each keyed by a text id that the caller sets.
 * createTable, bindValues and readEntity share one column order taken from the Properties
 * ordinals, which the base class uses to read and write rows. cleanBySend deletes the events
 * flagged as sent (isSend 1) and leaves the rest in place.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LcwEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "lcw": card views. isSend 0 marks an event not sent yet.
 */
public class LcwEventDao extends SimpleDao<LcwEvent, String> {

    /**
     * The table name that createTable and dropTable put in quotes.
     */
    public static final String TABLENAME = "lcw";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        /**
         * The only property flagged as the key; ct and the others are ordinary columns.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property ct = new Property(1, String.class, "ct", false, "ct");
        public final static Property refer = new Property(2, String.class, "refer", false, "refer");
        public final static Property rseq = new Property(3, long.class, "rseq", false, "rseq");
        public final static Property position = new Property(4, int.class, "position", false, "position");
        public final static Property isSend = new Property(5, int.class, "isSend", false, "isSend");
        public final static Property otherinfo = new Property(6, String.class, "otherinfo", false, "otherinfo");
    }

    public LcwEventDao(DaoConfig config) {
        super(config);
    }

    public LcwEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix when ifNotExists is false, so a repeated create then fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Seven columns in the same order as the Property ordinals; bindValues and readEntity
        // depend on that order.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'id' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'ct' TEXT," + // 1: ct
                "'refer' TEXT," + // 2: refer
                "'rseq' INTEGER," + // 3: rseq
                "'position' INTEGER," + // 4: position
                "'isSend' INTEGER," + // 5: isSend
                "'otherinfo' TEXT);"); // 6: otherinfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LcwEvent entity) {
        // The statement object is reused, so clearing prevents a value from an earlier entity from
        // leaking into this row.
        stmt.clearBindings();
        // Bound with the raw SQLiteStatement call, which rejects null, so id must be set first.
        stmt.bindString(1, entity.id);
        bindString(stmt, 2, entity.ct);
        bindString(stmt, 3, entity.refer);
        // Ordinal plus one gives the index: rseq, ordinal 3, is bound at 4.
        stmt.bindLong(4, entity.rseq);
        stmt.bindLong(5, entity.position);
        stmt.bindLong(6, entity.isSend);
        bindString(stmt, 7, entity.otherinfo);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column offset holds the text key.
        return cursor.getString(offset);
    }

    @Override
    public LcwEvent readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity and fills it through the shared reader.
        LcwEvent entity = new LcwEvent();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LcwEvent entity, int offset) {
        // Columns are read at offset + ordinal; with offset 0, otherinfo is read from column 6.
        entity.id = cursor.getString(offset);
        entity.ct = getString(cursor, offset + 1);
        entity.refer = getString(cursor, offset + 2);
        entity.rseq = cursor.getLong(offset + 3);
        entity.position = cursor.getInt(offset + 4);
        entity.isSend = cursor.getInt(offset + 5);
        entity.otherinfo = getString(cursor, offset + 6);
    }

    @Override
    protected String updateKeyAfterInsert(LcwEvent entity, long rowId) {
        // Returns the existing id, because the table's key is not the SQLite row id.
        return entity.id;
    }

    @Override
    public String getKey(LcwEvent entity) {
        // Gives null for a null entity rather than throwing.
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Deletes the events already sent (isSend 1). */
    public void cleanBySend() {
        // Only isSend 1 rows are deleted; rows still at 0 are kept for sending.
        deleteWhere(Properties.isSend.eq(1));
    }
}
