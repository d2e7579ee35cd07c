/*
 * Maps Event objects to the "event" table for greenDAO, with an auto-increment id as the key. A
 * new event has a null id, which bindValues leaves unbound so SQLite assigns one, and
 * updateKeyAfterInsert then writes that id back into the object. info is moved through getInfo and
 * setInfo rather than through the field.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Event;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "event": analytics events waiting to be sent, with their formatted info.
 */
public class EventDao extends SimpleDao<Event, Long> {

    public static final String TABLENAME = "event";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property time = new Property(1, long.class, "time", false, "time");
        public final static Property info = new Property(2, String.class, "info", false, "info");
    }

    public EventDao(DaoConfig config) {
        super(config);
    }

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'time' INTEGER," + // 1: time
                "'info' TEXT);"); // 2: info
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Event entity) {
        stmt.clearBindings();
        // A null id leaves position 1 unbound, so the AUTOINCREMENT column gets the next id; an id
        // that is set is written as given.
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        stmt.bindLong(2, entity.time);
        bindString(stmt, 3, entity.getInfo());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The null check keeps a NULL id as null instead of relying on what getLong returns for a
        // NULL column.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // Builds the entity through its constructor in column order id, time, info, whereas the
        // other readEntity fills an existing object.
        return new Event(cursor.isNull(offset) ? null : cursor.getLong(offset), // id
                cursor.getLong(offset + 1), // time
                getString(cursor, offset + 2)); // info
    }

    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.time = cursor.getLong(offset + 1);
        entity.setInfo(getString(cursor, offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Event entity, long rowId) {
        // Copies the new row id into the entity so a later update or delete finds the same row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Event entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
