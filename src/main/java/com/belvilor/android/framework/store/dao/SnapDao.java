/*
 * Stores the user's snap drafts in a 22-column table and loads them per user. bindValues and
 * readEntity follow createTable's column order: column n is bound to statement slot n+1 and read
 * from cursor position offset+n. A null text field round-trips as "", number fields round-trip as
 * stored, and getAllSnapByUser returns one user's drafts with the newest created first.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Snap;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "snap": the user's snap drafts, keyed by qudianId. The topics of a draft are
 * kept as the comma-separated ids in cid.
 */
public class SnapDao extends SimpleDao<Snap, String> {

    public static final String TABLENAME = "snap";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        /**
         * greenDAO's DaoConfig reads this class to learn the DAO's columns, which
         * SimpleDao.getProperty searches by name, so a column looked up by name must appear here.
         */
        public final static Property qudianId = new Property(0, String.class, "qudianId", true, "qudianId");
        public final static Property uid = new Property(1, String.class, "uid", false, "uid");
        public final static Property title = new Property(2, String.class, "title", false, "title");
        public final static Property imgUrl = new Property(3, String.class, "imgUrl", false, "imgUrl");
        public final static Property localPath = new Property(4, String.class, "localPath", false, "localPath");
        public final static Property url = new Property(5, String.class, "url", false, "url");
        public final static Property sourceVideo = new Property(6, String.class, "sourceVideo", false, "sourceVideo");
        public final static Property sourceType = new Property(7, String.class, "sourceType", false, "sourceType");
        public final static Property cid = new Property(8, String.class, "cid", false, "cid");
        public final static Property duration = new Property(9, long.class, "duration", false, "duration");
        public final static Property startTime = new Property(10, long.class, "startTime", false, "startTime");
        public final static Property endTime = new Property(11, long.class, "endTime", false, "endTime");
        public final static Property width = new Property(12, int.class, "width", false, "width");
        public final static Property height = new Property(13, int.class, "height", false, "height");
        public final static Property videoSize = new Property(14, String.class, "videoSize", false, "videoSize");
        public final static Property created = new Property(15, long.class, "created", false, "created");
        public final static Property sequenceId = new Property(16, long.class, "sequenceId", false, "sequenceId");
        public final static Property musicId = new Property(17, String.class, "musicId", false, "musicId");
        public final static Property characters = new Property(18, String.class, "characters", false, "characters");
        public final static Property expressIds = new Property(19, String.class, "expressIds", false, "expressIds");
        public final static Property arIds = new Property(20, String.class, "arIds", false, "arIds");
        public final static Property stationUrl = new Property(21, String.class, "stationUrl", false, "stationUrl");
    }

    public SnapDao(DaoConfig config) {
        super(config);
    }

    public SnapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'qudianId' TEXT PRIMARY KEY NOT NULL," + // 0: qudianId
                "'uid' TEXT," + // 1: uid
                "'title' TEXT," + // 2: title
                "'imgUrl' TEXT," + // 3: imgUrl
                "'localPath' TEXT," + // 4: localPath
                "'url' TEXT," + // 5: url
                "'sourceVideo' TEXT," + // 6: sourceVideo
                "'sourceType' TEXT," + // 7: sourceType
                "'cid' TEXT," + // 8: cid
                "'duration' INTEGER," + // 9: duration
                "'startTime' INTEGER," + // 10: startTime
                "'endTime' INTEGER," + // 11: endTime
                "'width' INTEGER," + // 12: width
                "'height' INTEGER," + // 13: height
                "'videoSize' TEXT," + // 14: videoSize
                "'created' INTEGER," + // 15: created
                "'sequenceId' INTEGER," + // 16: sequenceId
                "'musicId' TEXT," + // 17: musicId
                "'characters' TEXT," + // 18: characters
                "'expressIds' TEXT," + // 19: expressIds
                "'arIds' TEXT," + // 20: arIds
                "'stationUrl' TEXT);"); // 21: stationUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    /**
     * clearBindings resets all 22 slots to NULL before binding. bindString skips null text, so a
     * draft with a null musicId gets NULL in slot 18 rather than the previous draft's value.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Snap entity) {
        stmt.clearBindings();
        // qudianId is the NOT NULL key and Android's bindString rejects null, so it must be set
        // before saving.
        stmt.bindString(1, entity.qudianId);
        bindString(stmt, 2, entity.uid);
        bindString(stmt, 3, entity.title);
        bindString(stmt, 4, entity.imgUrl);
        bindString(stmt, 5, entity.localPath);
        bindString(stmt, 6, entity.url);
        bindString(stmt, 7, entity.sourceVideo);
        bindString(stmt, 8, entity.sourceType);
        // The topic ids are stored as a single text value, so a query for one topic id has to
        // match inside the string rather than use eq.
        bindString(stmt, 9, entity.cid);
        stmt.bindLong(10, entity.duration);
        stmt.bindLong(11, entity.startTime);
        stmt.bindLong(12, entity.endTime);
        // width and height are ints widened for bindLong and read back with getInt.
        stmt.bindLong(13, entity.width);
        stmt.bindLong(14, entity.height);
        bindString(stmt, 15, entity.videoSize);
        stmt.bindLong(16, entity.created);
        stmt.bindLong(17, entity.sequenceId);
        bindString(stmt, 18, entity.musicId);
        bindString(stmt, 19, entity.characters);
        bindString(stmt, 20, entity.expressIds);
        bindString(stmt, 21, entity.arIds);
        bindString(stmt, 22, entity.stationUrl);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public Snap readEntity(Cursor cursor, int offset) {
        Snap entity = new Snap();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * With offset 0, qudianId is at 0, cid at 8, created at 15 and stationUrl at 21. A NULL text
     * column becomes "", so a draft saved with a null title reads back with title "", and a NULL
     * number reads as 0.
     */
    @Override
    public void readEntity(Cursor cursor, Snap entity, int offset) {
        // The key is read directly rather than through getString because its column is NOT NULL.
        entity.qudianId = cursor.getString(offset);
        entity.uid = getString(cursor, offset + 1);
        entity.title = getString(cursor, offset + 2);
        entity.imgUrl = getString(cursor, offset + 3);
        entity.localPath = getString(cursor, offset + 4);
        entity.url = getString(cursor, offset + 5);
        entity.sourceVideo = getString(cursor, offset + 6);
        entity.sourceType = getString(cursor, offset + 7);
        entity.cid = getString(cursor, offset + 8);
        entity.duration = cursor.getLong(offset + 9);
        entity.startTime = cursor.getLong(offset + 10);
        entity.endTime = cursor.getLong(offset + 11);
        entity.width = cursor.getInt(offset + 12);
        entity.height = cursor.getInt(offset + 13);
        entity.videoSize = getString(cursor, offset + 14);
        entity.created = cursor.getLong(offset + 15);
        entity.sequenceId = cursor.getLong(offset + 16);
        entity.musicId = getString(cursor, offset + 17);
        entity.characters = getString(cursor, offset + 18);
        entity.expressIds = getString(cursor, offset + 19);
        entity.arIds = getString(cursor, offset + 20);
        entity.stationUrl = getString(cursor, offset + 21);
    }

    /**
     * The text qudianId is the key, so the SQLite rowId is not used.
     */
    @Override
    protected String updateKeyAfterInsert(Snap entity, long rowId) {
        return entity.qudianId;
    }

    /**
     * A null draft gives a null key.
     */
    @Override
    public String getKey(Snap entity) {
        return entity != null ? entity.qudianId : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** The user's drafts, the latest first. */
    public List<Snap> getAllSnapByUser(String uid) {
        // Only rows whose uid equals the argument are returned; a NULL uid never matches, because
        // SQL = with NULL is not true. Drafts with the same created value come in no fixed order,
        // and a failed query gives an empty list.
        return list(queryBuilder().where(Properties.uid.eq(uid)).orderDesc(Properties.created));
    }
}
