/*
 * Maps Feedback objects to the "feedback" table for greenDAO, keyed by an auto-increment id held
 * in a primitive long. Because the id can't be null, a new entity carries a number rather than
 * null. After the insert, updateKeyAfterInsert replaces that number with the id SQLite assigned.
 * The remaining fields are bound at their ordinal plus one and read at the cursor offset plus
 * their ordinal.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Feedback;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "feedback": feedback kept until the server accepts it. The id is given on
 * insert.
 */
public class FeedbackDao extends SimpleDao<Feedback, Long> {

    public static final String TABLENAME = "feedback";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        /**
         * id is declared with long.class, unlike the Long ids of the event and fb_message tables,
         * to match the primitive id on Feedback.
         */
        public final static Property id = new Property(0, long.class, "id", true, "id");
        public final static Property info = new Property(1, String.class, "info", false, "info");
        public final static Property contact = new Property(2, String.class, "contact", false, "contact");
        public final static Property videoWid = new Property(3, String.class, "videoWid", false, "videoWid");
        public final static Property videoTitle = new Property(4, String.class, "videoTitle", false, "videoTitle");
        public final static Property videoUrl = new Property(5, String.class, "videoUrl", false, "videoUrl");
        public final static Property preInfoIds = new Property(6, String.class, "preInfoIds", false, "preInfoIds");
        public final static Property sessId = new Property(7, String.class, "sessId", false, "sessId");
        public final static Property messageId = new Property(8, String.class, "messageId", false, "messageId");
        public final static Property feedbackType = new Property(9, int.class, "feedbackType", false, "feedbackType");
        public final static Property pageSource = new Property(10, String.class, "pageSource", false, "pageSource");
    }

    public FeedbackDao(DaoConfig config) {
        super(config);
    }

    public FeedbackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'info' TEXT," + // 1: info
                "'contact' TEXT," + // 2: contact
                "'videoWid' TEXT," + // 3: videoWid
                "'videoTitle' TEXT," + // 4: videoTitle
                "'videoUrl' TEXT," + // 5: videoUrl
                "'preInfoIds' TEXT," + // 6: preInfoIds
                "'sessId' TEXT," + // 7: sessId
                "'messageId' TEXT," + // 8: messageId
                "'feedbackType' INTEGER," + // 9: feedbackType
                "'pageSource' TEXT);"); // 10: pageSource
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Feedback entity) {
        stmt.clearBindings();
        // A new row has id 0 and is left unbound, so SQLite gives it the next id.
        if (entity.id > 0) {
            stmt.bindLong(1, entity.id);
        }
        bindString(stmt, 2, entity.info);
        bindString(stmt, 3, entity.contact);
        bindString(stmt, 4, entity.videoWid);
        bindString(stmt, 5, entity.videoTitle);
        bindString(stmt, 6, entity.videoUrl);
        bindString(stmt, 7, entity.preInfoIds);
        bindString(stmt, 8, entity.sessId);
        // messageId is stored as text in this table, so it is bound as a string.
        bindString(stmt, 9, entity.messageId);
        // feedbackType is always bound, so the column never holds NULL for rows written here.
        stmt.bindLong(10, entity.feedbackType);
        bindString(stmt, 11, entity.pageSource);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read without a null check: the column is an INTEGER PRIMARY KEY, which SQLite
        // never leaves NULL, so getLong always sees a value.
        return cursor.getLong(offset);
    }

    @Override
    public Feedback readEntity(Cursor cursor, int offset) {
        Feedback entity = new Feedback();
        // Fills a blank Feedback through the three-argument form so the column mapping is written
        // once.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Feedback entity, int offset) {
        entity.id = cursor.getLong(offset);
        entity.info = getString(cursor, offset + 1);
        entity.contact = getString(cursor, offset + 2);
        entity.videoWid = getString(cursor, offset + 3);
        entity.videoTitle = getString(cursor, offset + 4);
        entity.videoUrl = getString(cursor, offset + 5);
        entity.preInfoIds = getString(cursor, offset + 6);
        entity.sessId = getString(cursor, offset + 7);
        entity.messageId = getString(cursor, offset + 8);
        entity.feedbackType = cursor.getInt(offset + 9);
        entity.pageSource = getString(cursor, offset + 10);
    }

    @Override
    protected Long updateKeyAfterInsert(Feedback entity, long rowId) {
        // Overwrites the placeholder id of a new entity with the assigned one, so later updates
        // and deletes find the row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Feedback entity) {
        // The primitive id is boxed, so a non-null entity always yields a non-null key, even
        // before it has been inserted.
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
