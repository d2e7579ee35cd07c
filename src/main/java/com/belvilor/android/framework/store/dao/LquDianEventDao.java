/*
 * Holds snap view events in the lqudian table, keyed by a text id that the caller provides. Unlike
 * the other event tables, all the text columns come first and rseq, position and isSend close the
 * row, so the bind and read indexes differ from theirs. createTable, the Properties ordinals,
 * bindValues and readEntity must all keep the same ten-column order.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LquDianEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "lqudian": snap views. isSend 0 marks an event not sent yet.
 */
public class LquDianEventDao extends SimpleDao<LquDianEvent, String> {

    /**
     * Quoted by createTable and dropTable.
     */
    public static final String TABLENAME = "lqudian";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        /**
         * id is the key property; the other nine are plain columns.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property qudianId = new Property(1, String.class, "qudianId", false, "qudianId");
        public final static Property cid = new Property(2, String.class, "cid", false, "cid");
        public final static Property ctag = new Property(3, String.class, "ctag", false, "ctag");
        public final static Property refer = new Property(4, String.class, "refer", false, "refer");
        public final static Property referCid = new Property(5, String.class, "referCid", false, "referCid");
        public final static Property query = new Property(6, String.class, "query", false, "query");
        public final static Property rseq = new Property(7, long.class, "rseq", false, "rseq");
        public final static Property position = new Property(8, int.class, "position", false, "position");
        public final static Property isSend = new Property(9, int.class, "isSend", false, "isSend");
    }

    public LquDianEventDao(DaoConfig config) {
        super(config);
    }

    public LquDianEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Lets the create be repeated without error when ifNotExists is true.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // isSend comes last, at ordinal 9, so any column added later must be placed with care to
        // keep the ordinals and offsets in step.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'id' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'qudianId' TEXT," + // 1: qudianId
                "'cid' TEXT," + // 2: cid
                "'ctag' TEXT," + // 3: ctag
                "'refer' TEXT," + // 4: refer
                "'referCid' TEXT," + // 5: referCid
                "'query' TEXT," + // 6: query
                "'rseq' INTEGER," + // 7: rseq
                "'position' INTEGER," + // 8: position
                "'isSend' INTEGER);"); // 9: isSend
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LquDianEvent entity) {
        // Clears any value left bound from the previous entity before this one is bound.
        stmt.clearBindings();
        // id uses the raw bindString, which rejects null, so it must be set before a write.
        stmt.bindString(1, entity.id);
        bindString(stmt, 2, entity.qudianId);
        bindString(stmt, 3, entity.cid);
        bindString(stmt, 4, entity.ctag);
        bindString(stmt, 5, entity.refer);
        bindString(stmt, 6, entity.referCid);
        bindString(stmt, 7, entity.query);
        // Text columns take indexes 2 to 7; rseq, at ordinal 7, is bound at 8.
        stmt.bindLong(8, entity.rseq);
        stmt.bindLong(9, entity.position);
        // isSend, at ordinal 9, is the last parameter, index 10.
        stmt.bindLong(10, entity.isSend);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The text key is read from the offset column.
        return cursor.getString(offset);
    }

    @Override
    public LquDianEvent readEntity(Cursor cursor, int offset) {
        // A new entity filled through the shared reader.
        LquDianEvent entity = new LquDianEvent();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LquDianEvent entity, int offset) {
        // Each field is read at offset + ordinal: with offset 0, rseq is read from column 7 and
        // isSend from column 9.
        entity.id = cursor.getString(offset);
        entity.qudianId = getString(cursor, offset + 1);
        entity.cid = getString(cursor, offset + 2);
        entity.ctag = getString(cursor, offset + 3);
        entity.refer = getString(cursor, offset + 4);
        entity.referCid = getString(cursor, offset + 5);
        entity.query = getString(cursor, offset + 6);
        entity.rseq = cursor.getLong(offset + 7);
        entity.position = cursor.getInt(offset + 8);
        entity.isSend = cursor.getInt(offset + 9);
    }

    @Override
    protected String updateKeyAfterInsert(LquDianEvent entity, long rowId) {
        // Keeps the caller's id as the key and ignores the SQLite row id.
        return entity.id;
    }

    @Override
    public String getKey(LquDianEvent entity) {
        // Null-tolerant: a null entity yields a null key.
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
