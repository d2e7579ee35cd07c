/*
 * Stores PlayList entities in an 18-column table keyed by a text id. bindValues and readEntity
 * walk the same column order as createTable: they bind to slot ordinal+1 and read cursor position
 * offset+ordinal. A null text field round-trips as "", number fields round-trip as given, and the
 * liked flag is stored as 1 or 0. createTime is the only value written and read through the
 * entity's accessors instead of its field.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.PlayList;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "playlist".
 */
public class PlaylistDao extends SimpleDao<PlayList, String> {

    public static final String TABLENAME = "playlist";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property image = new Property(2, String.class, "image", false, "image");
        public final static Property total = new Property(3, int.class, "total", false, "total");
        public final static Property update = new Property(4, long.class, "update", false, "update");
        public final static Property update_count = new Property(5, long.class, "update_count", false, "update_count");
        public final static Property favCount = new Property(6, int.class, "favCount", false, "favCount");
        public final static Property watchCount = new Property(7, long.class, "watchCount", false, "watchCount");
        public final static Property createTime = new Property(8, long.class, "createTime", false, "createTime");
        public final static Property lastVideoWid = new Property(9, String.class, "lastVideoWid", false, "lastVideoWid");
        public final static Property wids = new Property(10, String.class, "wids", false, "wids");
        public final static Property favtime = new Property(11, long.class, "favtime", false, "favtime");
        public final static Property cid = new Property(12, String.class, "cid", false, "cid");
        public final static Property status = new Property(13, int.class, "status", false, "status");
        public final static Property orderby = new Property(14, String.class, "orderby", false, "orderby");
        public final static Property type = new Property(15, int.class, "type", false, "type");
        public final static Property ctag = new Property(16, String.class, "ctag", false, "ctag");
        public final static Property liked = new Property(17, boolean.class, "liked", false, "liked");
    }

    public PlaylistDao(DaoConfig config) {
        super(config);
    }

    public PlaylistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column named update is an SQL keyword, and wrapping every name in single quotes lets
        // SQLite accept it as a column name.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'id' TEXT PRIMARY KEY NOT NULL," + // 0: id
                "'name' TEXT," + // 1: name
                "'image' TEXT," + // 2: image
                "'total' INTEGER," + // 3: total
                "'update' INTEGER," + // 4: update
                "'update_count' INTEGER," + // 5: update_count
                "'favCount' INTEGER," + // 6: favCount
                "'watchCount' INTEGER," + // 7: watchCount
                "'createTime' INTEGER," + // 8: createTime
                "'lastVideoWid' TEXT," + // 9: lastVideoWid
                "'wids' TEXT," + // 10: wids
                "'favtime' INTEGER," + // 11: favtime
                "'cid' TEXT," + // 12: cid
                "'status' INTEGER," + // 13: status
                "'orderby' TEXT," + // 14: orderby
                "'type' INTEGER," + // 15: type
                "'ctag' TEXT," + // 16: ctag
                "'liked' INTEGER);"); // 17: liked
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    /**
     * clearBindings resets every slot to NULL before the 18 binds. This matters because bindString
     * skips null text values: a playlist with a null image leaves slot 3 NULL instead of keeping
     * the image bound for the previous row.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, PlayList entity) {
        stmt.clearBindings();
        // Android's bindString rejects null, so id must be set before saving; the key column is
        // also NOT NULL.
        stmt.bindString(1, entity.id);
        bindString(stmt, 2, entity.name);
        bindString(stmt, 3, entity.image);
        // The int fields total, favCount, status and type widen to long for bindLong and are read
        // back with getInt.
        stmt.bindLong(4, entity.total);
        stmt.bindLong(5, entity.update);
        stmt.bindLong(6, entity.update_count);
        stmt.bindLong(7, entity.favCount);
        stmt.bindLong(8, entity.watchCount);
        // This value goes through the getter rather than the field, and readEntity uses the
        // matching setter. Those accessors therefore decide what is stored in column 8 and what
        // the entity holds after a read.
        stmt.bindLong(9, entity.getCreateTime());
        bindString(stmt, 10, entity.lastVideoWid);
        bindString(stmt, 11, entity.wids);
        stmt.bindLong(12, entity.favtime);
        bindString(stmt, 13, entity.cid);
        stmt.bindLong(14, entity.status);
        bindString(stmt, 15, entity.orderby);
        stmt.bindLong(16, entity.type);
        bindString(stmt, 17, entity.ctag);
        // Stored as 1 or 0 because SQLite has no boolean type; getBoolean turns 1 back into true
        // and turns NULL or 0 into false.
        stmt.bindLong(18, entity.liked ? 1l : 0l);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public PlayList readEntity(Cursor cursor, int offset) {
        PlayList entity = new PlayList();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Cursor position offset + n holds column n of createTable, so with offset 0, wids is at 10
     * and liked is at 17. getString turns a NULL text column into "", so a playlist saved with a
     * null name reads back with name equal to "".
     */
    @Override
    public void readEntity(Cursor cursor, PlayList entity, int offset) {
        entity.id = cursor.getString(offset);
        entity.name = getString(cursor, offset + 1);
        entity.image = getString(cursor, offset + 2);
        entity.total = cursor.getInt(offset + 3);
        entity.update = cursor.getLong(offset + 4);
        entity.update_count = cursor.getLong(offset + 5);
        entity.favCount = cursor.getInt(offset + 6);
        entity.watchCount = cursor.getLong(offset + 7);
        entity.setCreateTime(cursor.getLong(offset + 8));
        entity.lastVideoWid = getString(cursor, offset + 9);
        entity.wids = getString(cursor, offset + 10);
        entity.favtime = cursor.getLong(offset + 11);
        entity.cid = getString(cursor, offset + 12);
        entity.status = cursor.getInt(offset + 13);
        entity.orderby = getString(cursor, offset + 14);
        entity.type = cursor.getInt(offset + 15);
        entity.ctag = getString(cursor, offset + 16);
        entity.liked = getBoolean(cursor, offset + 17);
    }

    /**
     * The key is the text id the caller supplied, so the SQLite rowId returned by the insert is
     * not used.
     */
    @Override
    protected String updateKeyAfterInsert(PlayList entity, long rowId) {
        return entity.id;
    }

    /**
     * A null entity gives a null key instead of throwing.
     */
    @Override
    public String getKey(PlayList entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
