/*
 * Maps FbMessage objects to the "fb_message" table for greenDAO, keyed by an auto-increment id.
 * bindValues writes each field at its ordinal plus one, and readEntity reads it at the cursor
 * offset plus its ordinal. A message saved with a null id gets its id from SQLite, and
 * updateKeyAfterInsert copies that id back into the object.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.FbMessage;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "fb_message": messages of feedback sessions.
 */
public class FbMessageDao extends SimpleDao<FbMessage, Long> {

    public static final String TABLENAME = "fb_message";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property message = new Property(1, String.class, "message", false, "message");
        public final static Property owner = new Property(2, int.class, "owner", false, "owner");
        public final static Property createTime = new Property(3, long.class, "createTime", false, "createTime");
    }

    public FbMessageDao(DaoConfig config) {
        super(config);
    }

    public FbMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'message' TEXT," + // 1: message
                "'owner' INTEGER," + // 2: owner
                "'createTime' INTEGER);"); // 3: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FbMessage entity) {
        stmt.clearBindings();
        // A null id leaves position 1 unbound, so SQLite picks the next id for the new row.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        bindString(stmt, 2, entity.message);
        stmt.bindLong(3, entity.owner);
        stmt.bindLong(4, entity.createTime);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key stays null instead of being read as a number.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public FbMessage readEntity(Cursor cursor, int offset) {
        FbMessage entity = new FbMessage();
        // The two-argument form creates a blank FbMessage and fills it through the three-argument
        // form, so the column mapping is written only once.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FbMessage entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.message = getString(cursor, offset + 1);
        entity.owner = cursor.getInt(offset + 2);
        entity.createTime = cursor.getLong(offset + 3);
    }

    @Override
    protected Long updateKeyAfterInsert(FbMessage entity, long rowId) {
        // Stores the id SQLite assigned, so the object and its row share the same key after the
        // insert.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(FbMessage entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
