/*
 * Shared base for the video DAOs. It maps the 27 head columns and the 4 tail columns that every
 * video table has, and leaves the middle block to each subclass. bindValues and readEntity handle
 * the head, call bindOwnValues or readOwnValues for the subclass block, and then find the tail by
 * counting back from getProperties().length. A subclass must supply newEntity, the two hooks, and
 * a property list whose length equals its table's full column count, since the tail position is
 * derived from it. Keys are wid strings, so the insert row id is never used.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Video;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * Shared part of the video tables (v_his, v_keep, z_video, s_video), keyed by wid. Each table
 * starts with the HEAD columns (ordinals 0-26), then the subclass's own columns, and ends with the
 * TAIL columns that later versions added. The subclass's Properties list all of them in that
 * order.
 */
public abstract class VideoDao<T extends Video> extends SimpleDao<T, String> {

    /**
     * Ends with a comma so a subclass can append its own columns directly. Ordinals 0-26 here
     * match bind indexes 1-27 and read offsets offset + 0 to offset + 26.
     */
    static final String HEAD_COLUMNS = "'wid' TEXT PRIMARY KEY NOT NULL ," + // 0: wid
            "'title' TEXT," + // 1: title
            "'url' TEXT," + // 2: url
            "'flashUrl' TEXT," + // 3: flashUrl
            "'imgUrl' TEXT," + // 4: imgUrl
            "'bigImgUrl' TEXT," + // 5: bigImgUrl
            "'watchCount' INTEGER," + // 6: watchCount
            "'createTime' TEXT," + // 7: createTime
            "'uploadTime' TEXT," + // 8: uploadTime
            "'favCount' INTEGER," + // 9: favCount
            "'fileSize' INTEGER," + // 10: fileSize
            "'duration' INTEGER," + // 11: duration
            "'tags' TEXT," + // 12: tags
            "'imdbScore' REAL," + // 13: imdbScore
            "'sourceType' INTEGER," + // 14: sourceType
            "'updateTime' INTEGER," + // 15: updateTime
            "'preview' TEXT," + // 16: preview
            "'download_url' TEXT," + // 17: download_url
            "'videoSize' TEXT," + // 18: videoSize
            "'ctag' TEXT," + // 19: ctag
            "'predl' INTEGER," + // 20: predl
            "'loop' INTEGER," + // 21: loop
            "'slow' INTEGER," + // 22: slow
            "'hotness' REAL," + // 23: hotness
            "'playlist' TEXT," + // 24: playlist
            "'cid' TEXT," + // 25: cid
            "'playUrls' TEXT,"; // 26: playUrls

    /**
     * Has no trailing comma, so it must come last, right before the closing parenthesis. Its four
     * columns are always the last four, and that is how bindValues and readEntity find them.
     */
    static final String TAIL_COLUMNS = "'downloadUrlStr' TEXT," + // downloadUrlStr
            "'saved' INTEGER," + // saved
            "'albumId' TEXT," + // albumId
            "'commentCount' INTEGER"; // commentCount

    /** Number of HEAD columns; the subclass columns start at this ordinal. */
    static final int HEAD_COUNT = 27;

    public VideoDao(DaoConfig config) {
        super(config);
    }

    public VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Binds the subclass columns, starting at bind index HEAD_COUNT + 1. */
    protected abstract void bindOwnValues(SQLiteStatement stmt, T entity);

    /** Reads the subclass columns, starting at offset + HEAD_COUNT. */
    protected abstract void readOwnValues(Cursor cursor, T entity, int offset);

    /**
     * Lets readEntity(cursor, offset) create the concrete type, since the generic T cannot be
     * instantiated here.
     */
    protected abstract T newEntity();

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        stmt.clearBindings();
        // wid goes straight to SQLiteStatement.bindString, which throws IllegalArgumentException
        // on null, so every stored video needs a wid.
        stmt.bindString(1, entity.wid);
        bindString(stmt, 2, entity.title);
        bindString(stmt, 3, entity.url);
        bindString(stmt, 4, entity.flashUrl);
        bindString(stmt, 5, entity.imgUrl);
        bindString(stmt, 6, entity.bigImgUrl);
        stmt.bindLong(7, entity.watchCount);
        bindString(stmt, 8, entity.createTime);
        bindString(stmt, 9, entity.uploadTime);
        stmt.bindLong(10, entity.favCount);
        stmt.bindLong(11, entity.fileSize);
        stmt.bindLong(12, entity.duration);
        bindString(stmt, 13, entity.tags);
        // imdbScore and hotness are floats widened to double for binding and read back with
        // getFloat.
        stmt.bindDouble(14, entity.imdbScore);
        stmt.bindLong(15, entity.sourceType);
        // getUpdateTime gives the current time for a video that has none yet.
        stmt.bindLong(16, entity.getUpdateTime());
        bindString(stmt, 17, entity.preview);
        bindString(stmt, 18, entity.download_url);
        bindString(stmt, 19, entity.videoSize);
        bindString(stmt, 20, entity.ctag);
        stmt.bindLong(21, entity.predl ? 1l : 0l);
        stmt.bindLong(22, entity.loop ? 1l : 0l);
        stmt.bindLong(23, entity.slow ? 1l : 0l);
        stmt.bindDouble(24, entity.hotness);
        bindString(stmt, 25, entity.playlist);
        bindString(stmt, 26, entity.cid);
        bindString(stmt, 27, entity.getPlayUrls());
        // The subclass binds from index 28 up to the index just before the tail; a gap or overlap
        // there shifts values into the wrong columns.
        bindOwnValues(stmt, entity);
        // With 35 properties, tail is 32, so the last four values bind at indexes 32 to 35, which
        // are column ordinals 31 to 34.
        int tail = getProperties().length - 3;
        bindString(stmt, tail, entity.getDownloadUrlStr());
        stmt.bindLong(tail + 1, entity.saved ? 1l : 0l);
        bindString(stmt, tail + 2, entity.albumId);
        stmt.bindLong(tail + 3, entity.commentCount);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public T readEntity(Cursor cursor, int offset) {
        T entity = newEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, T entity, int offset) {
        // Reads mirror bindValues, one lower: a value bound at index n is read at offset + n - 1.
        entity.wid = cursor.getString(offset);
        entity.title = getString(cursor, offset + 1);
        entity.url = getString(cursor, offset + 2);
        entity.flashUrl = getString(cursor, offset + 3);
        entity.imgUrl = getString(cursor, offset + 4);
        entity.bigImgUrl = getString(cursor, offset + 5);
        entity.watchCount = cursor.getInt(offset + 6);
        entity.createTime = getString(cursor, offset + 7);
        entity.uploadTime = getString(cursor, offset + 8);
        entity.favCount = cursor.getInt(offset + 9);
        entity.fileSize = cursor.getLong(offset + 10);
        entity.duration = cursor.getLong(offset + 11);
        entity.tags = getString(cursor, offset + 12);
        entity.imdbScore = cursor.getFloat(offset + 13);
        entity.sourceType = cursor.getInt(offset + 14);
        entity.setUpdateTime(cursor.getLong(offset + 15));
        entity.preview = getString(cursor, offset + 16);
        entity.download_url = getString(cursor, offset + 17);
        entity.videoSize = getString(cursor, offset + 18);
        entity.ctag = getString(cursor, offset + 19);
        entity.predl = getBoolean(cursor, offset + 20);
        entity.loop = getBoolean(cursor, offset + 21);
        entity.slow = getBoolean(cursor, offset + 22);
        entity.hotness = cursor.getFloat(offset + 23);
        entity.playlist = getString(cursor, offset + 24);
        entity.cid = getString(cursor, offset + 25);
        entity.setPlayUrls(getString(cursor, offset + 26));
        // The subclass reads from offset + 27 onward, matching its own column ordinals.
        readOwnValues(cursor, entity, offset);
        // With offset 0 and 35 properties, tail is 31, so downloadUrlStr, saved, albumId and
        // commentCount come from columns 31 to 34.
        int tail = offset + getProperties().length - 4;
        entity.setDownloadUrlStr(getString(cursor, tail));
        entity.saved = getBoolean(cursor, tail + 1);
        entity.albumId = getString(cursor, tail + 2);
        entity.commentCount = cursor.getInt(tail + 3);
    }

    @Override
    protected String updateKeyAfterInsert(T entity, long rowId) {
        // The row id from the insert is ignored; the wid already set is the key.
        return entity.wid;
    }

    @Override
    public String getKey(T entity) {
        // A null entity gives a null key.
        return entity != null ? entity.wid : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
