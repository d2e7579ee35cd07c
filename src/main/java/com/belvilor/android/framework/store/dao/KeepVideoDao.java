/*
 * Maps KeepVideo entities to the v_keep table by extending VideoDao. The base class supplies the
 * shared video columns through HEAD_COLUMNS and TAIL_COLUMNS, and this class adds six columns
 * between them, writing them in bindOwnValues and reading them in readOwnValues. The query methods
 * select rows by two flags, keepDownload and downloadStatus, and most of them order by favtime,
 * newest first. createTable must run before any query or write, and the column order it builds
 * must match the Properties ordinals, because both the bind and the read methods count positions
 * from them.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "v_keep": the videos the user keeps for offline viewing. Queued ones have
 * keepDownload 2; downloadStatus 3 marks a downloaded one.
 */
public class KeepVideoDao extends VideoDao<KeepVideo> {

    /**
     * Used, in single quotes, by both createTable and dropTable, so renaming the table means
     * changing only this constant.
     */
    public static final String TABLENAME = "v_keep";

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
         * Ordinals 27 to 32 are the columns this class adds itself, so ordinals 0 to 26 must be
         * the columns of HEAD_COLUMNS, in the same order.
         */
        public final static Property downloadStatus = new Property(27, int.class, "downloadStatus", false, "downloadStatus");
        public final static Property tryCount = new Property(28, int.class, "tryCount", false, "tryCount");
        public final static Property scaned = new Property(29, int.class, "scaned", false, "scaned");
        public final static Property keepDownload = new Property(30, int.class, "keepDownload", false, "keepDownload");
        public final static Property favtime = new Property(31, long.class, "favtime", false, "favtime");
        public final static Property seqEvent = new Property(32, long.class, "seqEvent", false, "seqEvent");
        /**
         * From ordinal 33 on, the columns come from TAIL_COLUMNS; adding a column to this class's
         * own block would shift each of these ordinals up by one.
         */
        public final static Property downloadUrlStr = new Property(33, String.class, "downloadUrlStr", false, "downloadUrlStr");
        public final static Property saved = new Property(34, boolean.class, "saved", false, "saved");
        public final static Property albumId = new Property(35, String.class, "albumId", false, "albumId");
        public final static Property commentCount = new Property(36, int.class, "commentCount", false, "commentCount");
    }

    /**
     * Passes the config straight to VideoDao; this form carries no session.
     */
    public KeepVideoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the one-argument form, but it also hands the DaoSession to the base class.
     */
    public KeepVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creation can run against a database that already has the table
        // without failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The own columns sit after HEAD_COLUMNS and before TAIL_COLUMNS, so downloadStatus lands
        // at position 27, as its Property says. HEAD_COLUMNS must end with a separator, as each
        // own column line here does, for the statement to parse.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + HEAD_COLUMNS +
                "'downloadStatus' INTEGER," + // 27: downloadStatus
                "'tryCount' INTEGER," + // 28: tryCount
                "'scaned' INTEGER," + // 29: scaned
                "'keepDownload' INTEGER," + // 30: keepDownload
                "'favtime' INTEGER," + // 31: favtime
                "'seqEvent' INTEGER," + // 32: seqEvent
                TAIL_COLUMNS + ");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite rejects the statement when the table is missing.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected KeepVideo newEntity() {
        // Gives the base class the KeepVideo instance it fills; it must be a KeepVideo so that
        // readOwnValues has the extra fields to set.
        return new KeepVideo();
    }

    @Override
    protected void bindOwnValues(SQLiteStatement stmt, KeepVideo entity) {
        // SQLite bind indexes start at 1, so each index is the ordinal plus one: downloadStatus,
        // ordinal 27, goes to parameter 28. The int fields are bound as longs, so this method
        // never writes NULL into these columns.
        stmt.bindLong(28, entity.downloadStatus);
        stmt.bindLong(29, entity.tryCount);
        stmt.bindLong(30, entity.scaned);
        stmt.bindLong(31, entity.keepDownload);
        // favtime and seqEvent are long fields and are bound without conversion, at indexes 32 and
        // 33.
        stmt.bindLong(32, entity.favtime);
        stmt.bindLong(33, entity.seqEvent);
    }

    @Override
    protected void readOwnValues(Cursor cursor, KeepVideo entity, int offset) {
        // Columns are counted from offset, so with offset 0 downloadStatus is read from column 27,
        // the same position its Property and createTable give it.
        entity.downloadStatus = cursor.getInt(offset + 27);
        entity.tryCount = cursor.getInt(offset + 28);
        entity.scaned = cursor.getInt(offset + 29);
        entity.keepDownload = cursor.getInt(offset + 30);
        // Read with getLong to match the long values bound for favtime and seqEvent.
        entity.favtime = cursor.getLong(offset + 31);
        entity.seqEvent = cursor.getLong(offset + 32);
    }

    /** Kept videos, the latest kept first. */
    public List<KeepVideo> getVideos() {
        // No filter, so it returns every kept row whatever its flags are; rows with equal favtime
        // have no further order.
        return list(queryBuilder().orderDesc(Properties.favtime));
    }

    /** Downloaded videos, the latest kept first. */
    public List<KeepVideo> getDownloadedListByFavorTime() {
        // Only downloadStatus 3 counts here; any other status, including 0 and 1, is left out.
        return list(queryBuilder().where(Properties.downloadStatus.eq(3)).orderDesc(Properties.favtime));
    }

    /**
     * The same filter as getDownloadedListByFavorTime but with no ORDER BY, so the rows come back
     * in whatever order SQLite returns them.
     */
    public List<KeepVideo> getDownloadedStatusList() {
        return list(queryBuilder().where(Properties.downloadStatus.eq(3)));
    }

    /** Queued videos not downloaded yet, in queue order. */
    public List<KeepVideo> getUnDownloadKeptVideos() {
        // greenDAO joins the two where conditions with AND. A row whose downloadStatus is NULL
        // fails notEq(3), since an SQL comparison with NULL is never true.
        return list(queryBuilder().where(Properties.keepDownload.eq(2), Properties.downloadStatus.notEq(3))
                .orderDesc(Properties.favtime));
    }

    /**
     * Queued videos waiting (0) or left downloading (1), in queue order. Unless all is set, a
     * video that failed MAX_TRY_COUNT times is left out.
     */
    public List<KeepVideo> getDownloadableVideos(boolean all) {
        // Only statuses 0 and 1 qualify, so a queued row with status 3, or with any other value,
        // is left out.
        QueryBuilder<KeepVideo> qb = queryBuilder().where(Properties.keepDownload.eq(2), Properties.downloadStatus.in(0, 1));
        if (!all) {
            // This second where call adds its condition with AND. lt is strict: a row whose
            // tryCount equals MAX_TRY_COUNT is excluded, and one with a tryCount one lower stays.
            qb.where(Properties.tryCount.lt(MAX_TRY_COUNT));
        }
        // Newest favtime first, the same order that getUnDownloadKeptVideos uses.
        return list(qb.orderDesc(Properties.favtime));
    }

    /** Videos kept by older versions: neither queued for download nor downloaded. */
    public List<KeepVideo> getUnCopyKeptVideos() {
        // Both conditions must hold: keepDownload 0 with downloadStatus 1 qualifies, while
        // keepDownload 2 with status 0, or any row with status 3, does not.
        return list(queryBuilder().where(Properties.keepDownload.notEq(2), Properties.downloadStatus.notEq(3)));
    }

    /**
     * Removes the videos of getUnCopyKeptVideos from this database (the given user's) once the
     * server holds them as that user's favourites.
     */
    public void delUnCopyKeptVideos(UserInfo userInfo) {
        // Uses exactly the conditions of getUnCopyKeptVideos, so it deletes the same rows that
        // method returns; change the two methods together.
        deleteWhere(Properties.keepDownload.notEq(2), Properties.downloadStatus.notEq(3));
    }
}
