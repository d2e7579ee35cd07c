package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.AppInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "app_info": app entries, keyed by label.
 */
public class AppInfoDao extends SimpleDao<AppInfo, String> {

    public static final String TABLENAME = "app_info";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property label = new Property(0, String.class, "label", true, "label");
    }

    public AppInfoDao(DaoConfig config) {
        super(config);
    }

    public AppInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'label' TEXT PRIMARY KEY NOT NULL);"); // 0: label
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppInfo entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.label);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public AppInfo readEntity(Cursor cursor, int offset) {
        AppInfo entity = new AppInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppInfo entity, int offset) {
        entity.label = cursor.getString(offset);
    }

    @Override
    protected String updateKeyAfterInsert(AppInfo entity, long rowId) {
        return entity.label;
    }

    @Override
    public String getKey(AppInfo entity) {
        return entity != null ? entity.label : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
