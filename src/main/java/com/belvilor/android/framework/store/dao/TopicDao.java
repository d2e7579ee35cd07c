/*
 * Stores Topic records in v_topic with cid as the key, turning the twelve fields into columns and
 * back. Booleans are written as 1 or 0 integers and read back through getBoolean. Every other
 * field is written as a long or a string. Beyond that mapping, three lookups work on the table:
 * followed topics in seq order, the topics whose status shows a local follow or unfollow, and a
 * one-topic liked check that loads by primary key.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Topic;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "v_topic": topics, keyed by cid. status 1 is followed, 2 unfollowed and 0
 * untouched.
 */
public class TopicDao extends SimpleDao<Topic, String> {

    public static final String TABLENAME = "v_topic";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property cid = new Property(0, String.class, "cid", true, "cid");
        public final static Property name = new Property(1, String.class, "name", false, "name");
        public final static Property lastUpdate = new Property(2, long.class, "lastUpdate", false, "lastUpdate");
        public final static Property videoCount = new Property(3, int.class, "videoCount", false, "videoCount");
        public final static Property likeCount = new Property(4, int.class, "likeCount", false, "likeCount");
        public final static Property liked = new Property(5, boolean.class, "liked", false, "liked");
        public final static Property headline = new Property(6, boolean.class, "headline", false, "headline");
        public final static Property status = new Property(7, int.class, "status", false, "status");
        public final static Property ver = new Property(8, int.class, "ver", false, "ver");
        public final static Property seq = new Property(9, int.class, "seq", false, "seq");
        public final static Property cf = new Property(10, String.class, "cf", false, "cf");
        public final static Property ctag = new Property(11, String.class, "ctag", false, "ctag");
    }

    public TopicDao(DaoConfig config) {
        super(config);
    }

    public TopicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes both the bind indexes in bindValues (ordinal + 1) and the read
        // offsets in readEntity (offset + ordinal).
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'cid' TEXT PRIMARY KEY NOT NULL," + // 0: cid
                "'name' TEXT," + // 1: name
                "'lastUpdate' INTEGER," + // 2: lastUpdate
                "'videoCount' INTEGER," + // 3: videoCount
                "'likeCount' INTEGER," + // 4: likeCount
                "'liked' INTEGER," + // 5: liked
                "'headline' INTEGER," + // 6: headline
                "'status' INTEGER," + // 7: status
                "'ver' INTEGER," + // 8: ver
                "'seq' INTEGER," + // 9: seq
                "'cf' TEXT," + // 10: cf
                "'ctag' TEXT);"); // 11: ctag
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Topic entity) {
        stmt.clearBindings();
        // cid goes straight to SQLiteStatement.bindString, which throws IllegalArgumentException
        // on null, so every stored topic needs a cid.
        stmt.bindString(1, entity.cid);
        bindString(stmt, 2, entity.name);
        // The int fields are widened to long for binding and read back with getInt, so they
        // round-trip unchanged.
        stmt.bindLong(3, entity.lastUpdate);
        stmt.bindLong(4, entity.videoCount);
        stmt.bindLong(5, entity.likeCount);
        // liked and headline become 1 or 0; for example a liked, non-headline topic binds 1 at
        // index 6 and 0 at index 7.
        stmt.bindLong(6, entity.liked ? 1l : 0l);
        stmt.bindLong(7, entity.headline ? 1l : 0l);
        stmt.bindLong(8, entity.status);
        stmt.bindLong(9, entity.ver);
        stmt.bindLong(10, entity.seq);
        bindString(stmt, 11, entity.cf);
        bindString(stmt, 12, entity.ctag);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public Topic readEntity(Cursor cursor, int offset) {
        Topic entity = new Topic();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Topic entity, int offset) {
        // Each read uses the bind index minus one: status is bound at 8 and read at offset + 7,
        // and ctag is bound at 12 and read at offset + 11.
        entity.cid = cursor.getString(offset);
        entity.name = getString(cursor, offset + 1);
        entity.lastUpdate = cursor.getLong(offset + 2);
        entity.videoCount = cursor.getInt(offset + 3);
        entity.likeCount = cursor.getInt(offset + 4);
        entity.liked = getBoolean(cursor, offset + 5);
        entity.headline = getBoolean(cursor, offset + 6);
        entity.status = cursor.getInt(offset + 7);
        entity.ver = cursor.getInt(offset + 8);
        entity.seq = cursor.getInt(offset + 9);
        entity.cf = getString(cursor, offset + 10);
        entity.ctag = getString(cursor, offset + 11);
    }

    @Override
    protected String updateKeyAfterInsert(Topic entity, long rowId) {
        // The row id is ignored, because the key is the cid already on the entity.
        return entity.cid;
    }

    @Override
    public String getKey(Topic entity) {
        // A null entity gives a null key.
        return entity != null ? entity.cid : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Followed topics by seq. */
    public List<Topic> getLikedTopics() {
        // Only status 1 rows are returned, ascending by seq, so topics with equal seq have no set
        // order among them.
        return list(queryBuilder().where(Properties.status.eq(1)).orderAsc(Properties.seq));
    }

    /** Topics followed or unfollowed here, to sync with the server. */
    public List<Topic> getActionTopics() {
        // Status 0 rows are left out, so only topics with a local follow (1) or unfollow (2) are
        // returned.
        return list(queryBuilder().where(Properties.status.in(1, 2)));
    }

    public boolean liked(String cid) {
        // A cid with no row gives false. Otherwise the answer comes from the loaded topic's
        // isLiked, not from its status column.
        Topic topic = load(cid);
        return topic != null && topic.isLiked();
    }
}
