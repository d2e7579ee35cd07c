/*
 * Maps FbMessageSession objects to the "fb_session" table for greenDAO. The key is the text
 * sessId, which the caller supplies, so inserting never changes the entity, and a plain insert of
 * an existing sessId fails on the primary key. Each field is bound at its ordinal plus one and
 * read at the cursor offset plus its ordinal. Properties, createTable, bindValues and readEntity
 * must therefore list the columns in the same order.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.FbMessageSession;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "fb_session": feedback sessions, keyed by sessId.
 */
public class FbMessageSessionDao extends SimpleDao<FbMessageSession, String> {

    public static final String TABLENAME = "fb_session";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property sessId = new Property(0, String.class, "sessId", true, "sessId");
        public final static Property messageId = new Property(1, long.class, "messageId", false, "messageId");
        public final static Property message = new Property(2, String.class, "message", false, "message");
        public final static Property selectedPresets = new Property(3, String.class, "selectedPresets", false, "selectedPresets");
        public final static Property createTime = new Property(4, long.class, "createTime", false, "createTime");
        public final static Property newCount = new Property(5, int.class, "newCount", false, "newCount");
        public final static Property type = new Property(6, int.class, "type", false, "type");
    }

    public FbMessageSessionDao(DaoConfig config) {
        super(config);
    }

    public FbMessageSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'sessId' TEXT PRIMARY KEY NOT NULL," + // 0: sessId
                "'messageId' INTEGER," + // 1: messageId
                "'message' TEXT," + // 2: message
                "'selectedPresets' TEXT," + // 3: selectedPresets
                "'createTime' INTEGER," + // 4: createTime
                "'newCount' INTEGER," + // 5: newCount
                "'type' INTEGER);"); // 6: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FbMessageSession entity) {
        stmt.clearBindings();
        // sessId is bound without a null check, and bindString rejects null, so every session
        // needs its sessId before it is written.
        stmt.bindString(1, entity.sessId);
        // messageId, createTime, newCount and type are primitives and are always bound, so these
        // columns never hold NULL for rows written here.
        stmt.bindLong(2, entity.messageId);
        bindString(stmt, 3, entity.message);
        bindString(stmt, 4, entity.selectedPresets);
        stmt.bindLong(5, entity.createTime);
        stmt.bindLong(6, entity.newCount);
        stmt.bindLong(7, entity.type);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so the string is read without a null check.
        return cursor.getString(offset);
    }

    @Override
    public FbMessageSession readEntity(Cursor cursor, int offset) {
        FbMessageSession entity = new FbMessageSession();
        // Delegates to the three-argument form so the column mapping is written once.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FbMessageSession entity, int offset) {
        entity.sessId = cursor.getString(offset);
        entity.messageId = cursor.getLong(offset + 1);
        entity.message = getString(cursor, offset + 2);
        entity.selectedPresets = getString(cursor, offset + 3);
        entity.createTime = cursor.getLong(offset + 4);
        entity.newCount = cursor.getInt(offset + 5);
        entity.type = cursor.getInt(offset + 6);
    }

    @Override
    protected String updateKeyAfterInsert(FbMessageSession entity, long rowId) {
        // The session id is the key, so the SQLite row id is ignored.
        return entity.sessId;
    }

    @Override
    public String getKey(FbMessageSession entity) {
        return entity != null ? entity.sessId : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
