/*
 * Defines the "channels" table. Its rows have the same shape as CategoryDao's, and all of
 * CategoryDao's logic is reused through inheritance. This class adds only the table name, the
 * Properties holder and static helpers that create and drop the table. The constructors just pass
 * their config to CategoryDao. createTable and dropTable are static and take the database
 * directly, so they need no DAO object.
 */
package com.belvilor.android.framework.store.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.store.db.DaoSession;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "channels": channels (Category rows) in the layout of CategoryDao, whose reads,
 * writes and queries it shares.
 */
public class ChannelDao extends CategoryDao {

    public static final String TABLENAME = "channels";

    /**
     * CategoryDao's Property objects, so that its queries also work on this table.
     */
    public static class Properties {
        /**
         * Each field is the very same Property object as in CategoryDao.Properties, so ordinal and
         * column name come from there, and a query built with these properties is identical to one
         * built with CategoryDao's.
         */
        public final static Property cid = CategoryDao.Properties.cid;
        public final static Property name = CategoryDao.Properties.name;
        public final static Property ver = CategoryDao.Properties.ver;
        public final static Property seq = CategoryDao.Properties.seq;
        public final static Property fav = CategoryDao.Properties.fav;
        public final static Property hot = CategoryDao.Properties.hot;
        public final static Property init_line = CategoryDao.Properties.init_line;
    }

    public ChannelDao(DaoConfig config) {
        super(config);
    }

    public ChannelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the ordinals 0 to 6 of the shared properties, because
        // binding and reading go by position. cid is the text primary key, so two rows can never
        // share a cid.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'cid' TEXT PRIMARY KEY NOT NULL ," // 0: cid
                + "'name' TEXT," // 1: name
                + "'ver' INTEGER," // 2: ver
                + "'seq' INTEGER," // 3: seq
                + "'fav' INTEGER," // 4: fav
                + "'hot' INTEGER," // 5: hot
                + "'init_line' INTEGER);"); // 6: init_line
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }
}
