/*
 * Stores the user's watched videos in the "v_his" table using the shared video layout of VideoDao.
 * It adds four columns of its own: localWatch, msec, maxWatchDuration and favtime. createTable
 * places these columns between VideoDao's HEAD_COLUMNS and TAIL_COLUMNS, and bindOwnValues and
 * readOwnValues handle just those four. save is redirected to saveOrUpdate. The read methods
 * return history ordered by updateTime, newest first, either complete, capped at a count or
 * limited to a time window.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.HisVideo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "v_his": the videos the user watched.
 */
public class HisVideoDao extends VideoDao<HisVideo> {

    public static final String TABLENAME = "v_his";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        /**
         * Ordinals 0 to 26 and 31 to 34 belong to the column lists from VideoDao, and 27 to 30 to
         * the columns added in createTable. Inserting a column shifts every later ordinal,
         * together with its bind position and its read offset.
         */
        public final static Property wid = new Property(0, String.class, "wid", true, "wid");
        public final static Property title = new Property(1, String.class, "title", false, "title");
        public final static Property url = new Property(2, String.class, "url", false, "url");
        public final static Property flashUrl = new Property(3, String.class, "flashUrl", false, "flashUrl");
        public final static Property imgUrl = new Property(4, String.class, "imgUrl", false, "imgUrl");
        public final static Property bigImgUrl = new Property(5, String.class, "bigImgUrl", false, "bigImgUrl");
        public final static Property watchCount = new Property(6, int.class, "watchCount", false, "watchCount");
        public final static Property createTime = new Property(7, String.class, "createTime", false, "createTime");
        public final static Property uploadTime = new Property(8, String.class, "uploadTime", false, "uploadTime");
        public final static Property favCount = new Property(9, int.class, "favCount", false, "favCount");
        public final static Property fileSize = new Property(10, long.class, "fileSize", false, "fileSize");
        public final static Property duration = new Property(11, long.class, "duration", false, "duration");
        public final static Property tags = new Property(12, String.class, "tags", false, "tags");
        public final static Property imdbScore = new Property(13, float.class, "imdbScore", false, "imdbScore");
        public final static Property sourceType = new Property(14, int.class, "sourceType", false, "sourceType");
        public final static Property updateTime = new Property(15, long.class, "updateTime", false, "updateTime");
        public final static Property preview = new Property(16, String.class, "preview", false, "preview");
        public final static Property download_url = new Property(17, String.class, "download_url", false, "download_url");
        public final static Property videoSize = new Property(18, String.class, "videoSize", false, "videoSize");
        public final static Property ctag = new Property(19, String.class, "ctag", false, "ctag");
        public final static Property predl = new Property(20, boolean.class, "predl", false, "predl");
        public final static Property loop = new Property(21, boolean.class, "loop", false, "loop");
        public final static Property slow = new Property(22, boolean.class, "slow", false, "slow");
        public final static Property hotness = new Property(23, float.class, "hotness", false, "hotness");
        public final static Property playlist = new Property(24, String.class, "playlist", false, "playlist");
        public final static Property cid = new Property(25, String.class, "cid", false, "cid");
        public final static Property playUrls = new Property(26, String.class, "playUrls", false, "playUrls");
        public final static Property localWatch = new Property(27, int.class, "localWatch", false, "localWatch");
        public final static Property msec = new Property(28, long.class, "msec", false, "msec");
        public final static Property maxWatchDuration = new Property(29, long.class, "maxWatchDuration", false, "maxWatchDuration");
        public final static Property favtime = new Property(30, long.class, "favtime", false, "favtime");
        public final static Property downloadUrlStr = new Property(31, String.class, "downloadUrlStr", false, "downloadUrlStr");
        public final static Property saved = new Property(32, boolean.class, "saved", false, "saved");
        public final static Property albumId = new Property(33, String.class, "albumId", false, "albumId");
        public final static Property commentCount = new Property(34, int.class, "commentCount", false, "commentCount");
    }

    public HisVideoDao(DaoConfig config) {
        super(config);
    }

    public HisVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // For valid SQL, HEAD_COLUMNS must end with a comma and TAIL_COLUMNS must not, because the
        // four own columns sit between them and each one ends with a comma.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + HEAD_COLUMNS +
                "'localWatch' INTEGER," + // 27: localWatch
                "'msec' INTEGER," + // 28: msec
                "'maxWatchDuration' INTEGER," + // 29: maxWatchDuration
                "'favtime' INTEGER," + // 30: favtime
                TAIL_COLUMNS + ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected HisVideo newEntity() {
        // Returns a fresh HisVideo whenever the shared VideoDao code needs a new instance of this
        // table's entity type.
        return new HisVideo();
    }

    @Override
    protected void bindOwnValues(SQLiteStatement stmt, HisVideo entity) {
        // getLocalWatch reports whether the video file is on the device now.
        stmt.bindLong(28, entity.getLocalWatch());
        // Bind positions 28 to 31 are the ordinals 27 to 30 plus one, because statement parameters
        // count from 1 and columns from 0.
        stmt.bindLong(29, entity.msec);
        stmt.bindLong(30, entity.maxWatchDuration);
        stmt.bindLong(31, entity.favtime);
    }

    @Override
    protected void readOwnValues(Cursor cursor, HisVideo entity, int offset) {
        // Read offsets 27 to 30 match the ordinals directly, since offset already marks where this
        // entity's columns begin in the cursor.
        entity.setLocalWatch(cursor.getInt(offset + 27));
        entity.msec = cursor.getLong(offset + 28);
        entity.maxWatchDuration = cursor.getLong(offset + 29);
        entity.favtime = cursor.getLong(offset + 30);
    }

    /**
     * A video watched again replaces its earlier record, so it moves to the top of the history.
     */
    @Override
    public void save(HisVideo entity) {
        saveOrUpdate(entity);
    }

    /** Watched videos, the latest first. */
    public List<HisVideo> getVideos() {
        // Ordering uses updateTime, a long, rather than createTime, which is stored as text.
        return list(queryBuilder().orderDesc(Properties.updateTime));
    }

    public List<HisVideo> getVideos(int limit) {
        // Uses the same order as getVideos but returns at most limit rows, so only the newest
        // limit entries come back.
        return list(queryBuilder().orderDesc(Properties.updateTime).limit(limit));
    }

    /**
     * Videos watched after endTime and at or before startTime, the latest first.
     */
    public List<HisVideo> getHisVideoBetweenSpecTime(long startTime, long endTime) {
        // startTime is the upper bound and endTime the lower. With startTime 2000 and endTime
        // 1000, rows with updateTime 1001 through 2000 match and 1000 does not. If startTime is
        // not above endTime, the result is empty.
        return list(queryBuilder().where(Properties.updateTime.le(startTime), Properties.updateTime.gt(endTime))
                .orderDesc(Properties.updateTime));
    }
}
