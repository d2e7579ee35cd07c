/*
 * Stores UploadingVideo rows in uploading_video with a long id that SQLite assigns on the first
 * insert. The id travels in three steps: bindValues leaves it unbound for a new entity, SQLite
 * picks the next AUTOINCREMENT value, and updateKeyAfterInsert writes that row id back onto the
 * entity. An entity read from the cursor gets all fifteen columns in either of two ways.
 * readEntity(cursor, offset) builds a new object through the constructor and sets id afterwards.
 * readEntity(cursor, entity, offset) refills an existing object field by field. Both ways use the
 * same column offsets.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.UploadingVideo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "uploading_video": the user's uploads and their state. The id is given
 * on insert.
 */
public class UploadingVideoDao extends SimpleDao<UploadingVideo, Long> {

    public static final String TABLENAME = "uploading_video";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property id = new Property(0, long.class, "id", true, "id");
        public final static Property uid = new Property(1, String.class, "uid", false, "uid");
        public final static Property wid = new Property(2, String.class, "wid", false, "wid");
        public final static Property title = new Property(3, String.class, "title", false, "title");
        public final static Property videoPath = new Property(4, String.class, "videoPath", false, "videoPath");
        public final static Property videoImgPath = new Property(5, String.class, "videoImgPath", false, "videoImgPath");
        public final static Property watchCount = new Property(6, int.class, "watchCount", false, "watchCount");
        public final static Property favCount = new Property(7, int.class, "favCount", false, "favCount");
        public final static Property size = new Property(8, long.class, "size", false, "size");
        public final static Property duration = new Property(9, long.class, "duration", false, "duration");
        public final static Property uploadTime = new Property(10, String.class, "uploadTime", false, "uploadTime");
        public final static Property createTime = new Property(11, String.class, "createTime", false, "createTime");
        public final static Property status = new Property(12, int.class, "status", false, "status");
        public final static Property isLocal = new Property(13, boolean.class, "isLocal", false, "isLocal");
        public final static Property isHaveUploaded = new Property(14, boolean.class, "isHaveUploaded", false, "isHaveUploaded");
    }

    public UploadingVideoDao(DaoConfig config) {
        super(config);
    }

    public UploadingVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so the row id an insert returns is this
        // id.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'uid' TEXT," + // 1: uid
                "'wid' TEXT," + // 2: wid
                "'title' TEXT," + // 3: title
                "'videoPath' TEXT," + // 4: videoPath
                "'videoImgPath' TEXT," + // 5: videoImgPath
                "'watchCount' INTEGER," + // 6: watchCount
                "'favCount' INTEGER," + // 7: favCount
                "'size' INTEGER," + // 8: size
                "'duration' INTEGER," + // 9: duration
                "'uploadTime' TEXT," + // 10: uploadTime
                "'createTime' TEXT," + // 11: createTime
                "'status' INTEGER," + // 12: status
                "'isLocal' INTEGER," + // 13: isLocal
                "'isHaveUploaded' INTEGER);"); // 14: isHaveUploaded
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UploadingVideo entity) {
        // Clearing matters here: when id is 0, index 1 is not bound, and without the clear an id
        // bound by an earlier use of the statement would be written again.
        stmt.clearBindings();
        // A new row has id 0 and is left unbound, so SQLite gives it the next id.
        if (entity.id > 0) {
            // Any positive id is bound, so re-saving an entity with id 7 targets row 7. Zero and
            // negative ids both leave the column unbound.
            stmt.bindLong(1, entity.id);
        }
        bindString(stmt, 2, entity.uid);
        bindString(stmt, 3, entity.wid);
        bindString(stmt, 4, entity.title);
        bindString(stmt, 5, entity.videoPath);
        bindString(stmt, 6, entity.videoImgPath);
        // The int counts and the long size and duration all go in as longs; readEntity takes the
        // counts back with getInt.
        stmt.bindLong(7, entity.watchCount);
        stmt.bindLong(8, entity.favCount);
        stmt.bindLong(9, entity.size);
        stmt.bindLong(10, entity.duration);
        bindString(stmt, 11, entity.uploadTime);
        bindString(stmt, 12, entity.createTime);
        stmt.bindLong(13, entity.status);
        // isLocal and isHaveUploaded are written as 1 or 0 and read back through getBoolean.
        stmt.bindLong(14, entity.isLocal ? 1l : 0l);
        stmt.bindLong(15, entity.isHaveUploaded ? 1l : 0l);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the boxed value of the first column at offset.
        return cursor.getLong(offset);
    }

    @Override
    public UploadingVideo readEntity(Cursor cursor, int offset) {
        // The constructor takes every column except id, in column order from offset + 1 to offset
        // + 14, so its argument order must follow the table.
        UploadingVideo entity = new UploadingVideo( //
                getString(cursor, offset + 1), // uid
                getString(cursor, offset + 2), // wid
                getString(cursor, offset + 3), // title
                getString(cursor, offset + 4), // videoPath
                getString(cursor, offset + 5), // videoImgPath
                cursor.getInt(offset + 6), // watchCount
                cursor.getInt(offset + 7), // favCount
                cursor.getLong(offset + 8), // size
                cursor.getLong(offset + 9), // duration
                getString(cursor, offset + 10), // uploadTime
                getString(cursor, offset + 11), // createTime
                cursor.getInt(offset + 12), // status
                getBoolean(cursor, offset + 13), // isLocal
                getBoolean(cursor, offset + 14)); // isHaveUploaded
        // id is not a constructor argument, so it is read from column offset and set after
        // construction.
        entity.id = cursor.getLong(offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UploadingVideo entity, int offset) {
        // Same offsets as the constructor path above; a change to one path needs the same change
        // in the other.
        entity.id = cursor.getLong(offset);
        entity.uid = getString(cursor, offset + 1);
        entity.wid = getString(cursor, offset + 2);
        entity.title = getString(cursor, offset + 3);
        entity.videoPath = getString(cursor, offset + 4);
        entity.videoImgPath = getString(cursor, offset + 5);
        entity.watchCount = cursor.getInt(offset + 6);
        entity.favCount = cursor.getInt(offset + 7);
        entity.size = cursor.getLong(offset + 8);
        entity.duration = cursor.getLong(offset + 9);
        entity.uploadTime = getString(cursor, offset + 10);
        entity.createTime = getString(cursor, offset + 11);
        entity.status = cursor.getInt(offset + 12);
        entity.isLocal = getBoolean(cursor, offset + 13);
        entity.isHaveUploaded = getBoolean(cursor, offset + 14);
    }

    @Override
    protected Long updateKeyAfterInsert(UploadingVideo entity, long rowId) {
        // Copies the new row id onto the entity. For example, an insert returning 12 sets
        // entity.id to 12, so a later bindValues binds 12 at index 1 instead of leaving it
        // unbound.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(UploadingVideo entity) {
        // id is a primitive long, so this is null only for a null entity; an unsaved entity gives
        // 0.
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
