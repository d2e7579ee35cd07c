/*
 * Stores ZeromVideo rows in z_video. Four own columns (downloadStatus, tryCount, scaned,
 * createDay) sit at ordinals 27 to 30, between VideoDao's head and tail blocks. On top of that
 * mapping, the queries work per day: the videos still to download for one day, with a cap on
 * tryCount; downloaded videos ordered by updateTime; and two cleanups for rows of other days.
 * deleteOldZvByOtherDay uses the KeepVideoDao from the same DaoSession to decide which downloaded
 * files VideoExpireder may delete, and then removes all the matched rows.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.download.VideoExpireder;
import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.ZeromVideo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "z_video": the videos downloaded by themselves each day, marked with
 * their createDay; downloadStatus 3 marks a downloaded one.
 */
public class ZeromVideoDao extends VideoDao<ZeromVideo> {

    public static final String TABLENAME = "z_video";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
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
        /**
         * Own columns take ordinals 27 to 30. VideoDao finds the tail at 35 - 4 = 31, so a new own
         * column must go before downloadUrlStr, with the tail ordinals moved up by one.
         */
        public final static Property downloadStatus = new Property(27, int.class, "downloadStatus", false, "downloadStatus");
        public final static Property tryCount = new Property(28, int.class, "tryCount", false, "tryCount");
        public final static Property scaned = new Property(29, int.class, "scaned", false, "scaned");
        public final static Property createDay = new Property(30, String.class, "createDay", false, "createDay");
        public final static Property downloadUrlStr = new Property(31, String.class, "downloadUrlStr", false, "downloadUrlStr");
        public final static Property saved = new Property(32, boolean.class, "saved", false, "saved");
        public final static Property albumId = new Property(33, String.class, "albumId", false, "albumId");
        public final static Property commentCount = new Property(34, int.class, "commentCount", false, "commentCount");
    }

    public ZeromVideoDao(DaoConfig config) {
        super(config);
    }

    public ZeromVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // HEAD_COLUMNS already ends with a comma and TAIL_COLUMNS closes the list, so only the
        // four own columns are written out here.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + HEAD_COLUMNS +
                "'downloadStatus' INTEGER," + // 27: downloadStatus
                "'tryCount' INTEGER," + // 28: tryCount
                "'scaned' INTEGER," + // 29: scaned
                "'createDay' TEXT," + // 30: createDay
                TAIL_COLUMNS + ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected ZeromVideo newEntity() {
        // Called by VideoDao.readEntity(cursor, offset) to get a blank ZeromVideo to fill.
        return new ZeromVideo();
    }

    @Override
    protected void bindOwnValues(SQLiteStatement stmt, ZeromVideo entity) {
        // Bind indexes 28 to 31 are the column ordinals 27 to 30 plus one, directly after the head
        // block's index 27.
        stmt.bindLong(28, entity.downloadStatus);
        stmt.bindLong(29, entity.tryCount);
        stmt.bindLong(30, entity.scaned);
        bindString(stmt, 31, entity.createDay);
    }

    @Override
    protected void readOwnValues(Cursor cursor, ZeromVideo entity, int offset) {
        // Read offsets 27 to 30 match the ordinals in createTable.
        entity.downloadStatus = cursor.getInt(offset + 27);
        entity.tryCount = cursor.getInt(offset + 28);
        entity.scaned = cursor.getInt(offset + 29);
        entity.createDay = getString(cursor, offset + 30);
    }

    /** The day's videos still to download, leaving out those that failed MAX_TRY_COUNT times. */
    public List<ZeromVideo> getDownloadableList(String day) {
        // All three conditions must hold. For example, a row for the given day with downloadStatus
        // 1 and tryCount equal to MAX_TRY_COUNT is left out. createDay is matched as an exact
        // string, so day must be in the same format as the stored value.
        return list(queryBuilder().where(Properties.createDay.eq(day), Properties.downloadStatus.notEq(3),
                Properties.tryCount.lt(MAX_TRY_COUNT)));
    }

    /** Downloaded videos by download time, the latest first when desc is set. */
    public List<ZeromVideo> getDownloadedList(boolean desc) {
        QueryBuilder<ZeromVideo> qb = queryBuilder().where(Properties.downloadStatus.eq(3));
        // updateTime is the value bindValues stored through getUpdateTime, so the order follows
        // when each row was last written.
        return list(desc ? qb.orderDesc(Properties.updateTime) : qb.orderAsc(Properties.updateTime));
    }

    /** Drops the videos of other days that were never downloaded. */
    public void deleteByOtherDayUnDownload(String day) {
        // Only rows matching both conditions go; rows for the given day, and downloaded rows of
        // any day, stay.
        deleteWhere(Properties.createDay.notEq(day), Properties.downloadStatus.notEq(3));
    }

    /**
     * Drops the downloaded videos of other days; the file goes too unless the video is also kept.
     */
    public void deleteOldZvByOtherDay(String day) {
        // Selects the other-day rows with status 3, the complement of what
        // deleteByOtherDayUnDownload removes among other days.
        List<ZeromVideo> videos = list(queryBuilder().where(Properties.createDay.notEq(day), Properties.downloadStatus.eq(3)));
        // The keep table is reached through this DAO's own session, so both lookups use the same
        // database.
        KeepVideoDao keepVideoDao = ((DaoSession) getSession()).getKeepVideoDao();
        for (ZeromVideo video : videos) {
            // A video that also has a row in the keep table keeps its file; only its z_video row
            // goes.
            if (keepVideoDao.load(video.wid) == null) {
                VideoExpireder.getInstance().delete(video);
            }
        }
        // Every matched row is removed, kept ones included, and only after the file deletions
        // above have run.
        remove(videos);
    }
}
