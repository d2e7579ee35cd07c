/*
 * Maps DynamicPic objects to the "dynamic_pic" table for greenDAO and adds the queries that drive
 * retrying of unpublished posts. bindValues and readEntity move fields to and from columns by
 * position. On the way in, picUrls is turned into JSON text, and on the way out it is parsed back
 * into a List<String>. Rows are keyed by the string did, which the caller sets before writing.
 * tryCount caps how often getFailDynamic offers the same post, and resetTryCount or
 * resetTryCountForDynamic set it back to 0 so capped posts are offered again.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "dynamic_pic": picture posts sent from this device, kept until they are
 * published. publishStatus 0 is published; tryCount counts failed attempts.
 */
public class DynamicPicDao extends SimpleDao<DynamicPic, String> {

    public static final String TABLENAME = "dynamic_pic";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        /**
         * Ordinal n is the n-th column counted from 0. bindValues binds it at position n+1 and
         * readEntity reads it at offset+n, so Properties, createTable, bindValues and readEntity
         * must change together.
         */
        public final static Property did = new Property(0, String.class, "did", true, "did");
        public final static Property uid = new Property(1, String.class, "uid", false, "uid");
        public final static Property desc = new Property(2, String.class, "desc", false, "desc");
        public final static Property nativePic = new Property(3, String.class, "nativePic", false, "nativePic");
        public final static Property picUrls = new Property(4, String.class, "picUrls", false, "picUrls");
        public final static Property width = new Property(5, int.class, "width", false, "width");
        public final static Property height = new Property(6, int.class, "height", false, "height");
        public final static Property ratio = new Property(7, float.class, "ratio", false, "ratio");
        public final static Property createTime = new Property(8, long.class, "createTime", false, "createTime");
        public final static Property publishStatus = new Property(9, int.class, "publishStatus", false, "publishStatus");
        public final static Property aliStatus = new Property(10, int.class, "aliStatus", false, "aliStatus");
        public final static Property tryCount = new Property(11, int.class, "tryCount", false, "tryCount");
    }

    public DynamicPicDao(DaoConfig config) {
        super(config);
    }

    public DynamicPicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'did' TEXT PRIMARY KEY NOT NULL," + // 0: did
                "'uid' TEXT," + // 1: uid
                "'desc' TEXT," + // 2: desc
                "'nativePic' TEXT," + // 3: nativePic
                "'picUrls' TEXT," + // 4: picUrls
                "'width' INTEGER," + // 5: width
                "'height' INTEGER," + // 6: height
                "'ratio' REAL," + // 7: ratio
                "'createTime' INTEGER," + // 8: createTime
                "'publishStatus' INTEGER," + // 9: publishStatus
                "'aliStatus' INTEGER," + // 10: aliStatus
                "'tryCount' INTEGER);"); // 11: tryCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DynamicPic entity) {
        // Clearing first ensures no value from a previous entity survives when the compiled
        // statement is reused.
        stmt.clearBindings();
        // did is bound without a null check, and SQLiteStatement.bindString rejects null, so did
        // must be set before any insert or update.
        stmt.bindString(1, entity.did);
        bindString(stmt, 2, entity.uid);
        bindString(stmt, 3, entity.desc);
        bindString(stmt, 4, entity.nativePic);
        // The picture urls are stored as a JSON array.
        bindString(stmt, 5, entity.picUrls == null ? null : JsonUtil.toJson(entity.picUrls));
        stmt.bindLong(6, entity.width);
        stmt.bindLong(7, entity.height);
        // ratio is widened to double for the REAL column and narrowed back with getFloat on read.
        stmt.bindDouble(8, entity.ratio);
        stmt.bindLong(9, entity.createTime);
        stmt.bindLong(10, entity.publishStatus);
        stmt.bindLong(11, entity.aliStatus);
        stmt.bindLong(12, entity.tryCount);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public DynamicPic readEntity(Cursor cursor, int offset) {
        DynamicPic entity = new DynamicPic();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DynamicPic entity, int offset) {
        entity.did = cursor.getString(offset);
        entity.uid = getString(cursor, offset + 1);
        entity.desc = getString(cursor, offset + 2);
        entity.nativePic = getString(cursor, offset + 3);
        // The JSON text in column 4 is parsed back into a List<String>; the anonymous TypeToken
        // subclass keeps the generic element type for Gson.
        entity.picUrls = JsonUtil.fromJson(getString(cursor, offset + 4), new TypeToken<List<String>>() {}.getType());
        entity.width = cursor.getInt(offset + 5);
        entity.height = cursor.getInt(offset + 6);
        entity.ratio = cursor.getFloat(offset + 7);
        entity.createTime = cursor.getLong(offset + 8);
        entity.publishStatus = cursor.getInt(offset + 9);
        entity.aliStatus = cursor.getInt(offset + 10);
        entity.tryCount = cursor.getInt(offset + 11);
    }

    @Override
    protected String updateKeyAfterInsert(DynamicPic entity, long rowId) {
        // The key is the caller-supplied did, not the SQLite row id, so rowId is ignored and the
        // entity is left unchanged.
        return entity.did;
    }

    @Override
    public String getKey(DynamicPic entity) {
        return entity != null ? entity.did : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Posts not published yet, the latest first. */
    public List<DynamicPic> getNativeDynamicList() {
        // notEq(0) takes every status other than published, whatever its value, so any other
        // status counts as unpublished.
        return list(queryBuilder().where(Properties.publishStatus.notEq(0)).orderDesc(Properties.createTime));
    }

    /**
     * The oldest post still to upload, or null. A post that failed MAX_TRY_COUNT times waits
     * for resetTryCount.
     */
    public DynamicPic getFailDynamic() {
        // Ascending createTime with limit(1) yields the single oldest unpublished row whose
        // tryCount is still below MAX_TRY_COUNT. A post whose tryCount has reached the cap is
        // skipped even though it is unpublished.
        List<DynamicPic> list = list(queryBuilder().where(Properties.publishStatus.notEq(0),
                Properties.tryCount.lt(MAX_TRY_COUNT)).orderAsc(Properties.createTime).limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Lets every post be tried again. */
    public void resetTryCount() {
        // Only rows with tryCount above 0 are loaded, so untouched rows are not rewritten, and
        // updateInTx writes all the changes in one transaction.
        List<DynamicPic> list = list(queryBuilder().where(Properties.tryCount.gt(0)));
        for (DynamicPic dynamicPic : list) {
            dynamicPic.tryCount = 0;
        }
        updateInTx(list);
    }

    public void resetTryCountForDynamic(DynamicPic dynamicPic) {
        // update matches the row by did, so the entity must already be stored; the in-memory
        // object is changed before the write.
        dynamicPic.tryCount = 0;
        update(dynamicPic);
    }
}
