/*
 * Records received pushes in a three-column table keyed by pushId, with an int source and a long
 * time, binding and reading in createTable's column order. SimpleDao.save only inserts, so saving
 * a pushId that is already stored fails on the primary key and is only logged. The stored row then
 * keeps its first source and time.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.PushSimpleMessage;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "push_msg": the pushes already received, keyed by pushId.
 */
public class PushSimpleMessageDao extends SimpleDao<PushSimpleMessage, String> {

    public static final String TABLENAME = "push_msg";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property pushId = new Property(0, String.class, "pushId", true, "pushId");
        public final static Property pushSource = new Property(1, int.class, "pushSource", false, "pushSource");
        public final static Property time = new Property(2, long.class, "time", false, "time");
    }

    public PushSimpleMessageDao(DaoConfig config) {
        super(config);
    }

    public PushSimpleMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'pushId' TEXT PRIMARY KEY NOT NULL," + // 0: pushId
                "'pushSource' INTEGER," + // 1: pushSource
                "'time' INTEGER);"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    /**
     * Slot n+1 takes Property ordinal n: pushId goes to 1, pushSource (widened to long) to 2, and
     * time to 3. Only pushId can be null, and Android's bindString rejects null, so it must be set
     * before saving.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, PushSimpleMessage entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.pushId);
        stmt.bindLong(2, entity.pushSource);
        stmt.bindLong(3, entity.time);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public PushSimpleMessage readEntity(Cursor cursor, int offset) {
        PushSimpleMessage entity = new PushSimpleMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * The three columns are read from offset, offset+1 and offset+2; a NULL pushSource or time
     * reads as 0.
     */
    @Override
    public void readEntity(Cursor cursor, PushSimpleMessage entity, int offset) {
        entity.pushId = cursor.getString(offset);
        entity.pushSource = cursor.getInt(offset + 1);
        entity.time = cursor.getLong(offset + 2);
    }

    /**
     * The text pushId is the key, so the SQLite rowId is not used.
     */
    @Override
    protected String updateKeyAfterInsert(PushSimpleMessage entity, long rowId) {
        return entity.pushId;
    }

    /**
     * A null entity gives a null key.
     */
    @Override
    public String getKey(PushSimpleMessage entity) {
        return entity != null ? entity.pushId : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
