/*
 * Stores LPLiveEvent objects in the SQLite table "lplive", keyed by the text id column, and reads
 * them back from cursors. The ten columns appear in the same order in the Properties ordinals,
 * CREATE TABLE, the 1-based bind indexes in bindValues and the 0-based cursor offsets in
 * readEntity, and that order must match everywhere. Null strings are written as SQL NULL and read
 * back as "", and NULL numbers are read as 0. The query helpers fetch rows with isSend 0, either
 * all for one refer or one per refer, and delete rows with isSend 1.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 *  DAO for table "lplive".
*/
public class LpLiveEventDao extends SimpleDao<LPLiveEvent, String> {

    public static final String TABLENAME = "lplive";

    /**
     * Properties of entity LPLiveEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor offset and the ordinal plus one is the bind index. For
         * example, liveStatus is ordinal 4, bound at index 5 and read at offset + 4.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property lsid = new Property(1, String.class, "lsid", false, "lsid");
        public final static Property uid = new Property(2, String.class, "uid", false, "uid");
        public final static Property refer = new Property(3, String.class, "refer", false, "refer");
        public final static Property liveStatus = new Property(4, int.class, "liveStatus", false, "liveStatus");
        public final static Property rseq = new Property(5, long.class, "rseq", false, "rseq");
        public final static Property isSend = new Property(6, int.class, "isSend", false, "isSend");
        public final static Property position = new Property(7, int.class, "position", false, "position");
        public final static Property ctag = new Property(8, String.class, "ctag", false, "ctag");
        public final static Property otherInfo = new Property(9, String.class, "otherInfo", false, "otherInfo");
    };




    public LpLiveEventDao(DaoConfig config) {
        super(config);
    }
    
    public LpLiveEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when asked, so calling this with ifNotExists false on an
        // existing table throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'lplive' (" +
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'lsid' TEXT," + // 1: lsid
                "'uid' TEXT," + // 2: uid
                "'refer' TEXT," + // 3: refer
                "'liveStatus' INTEGER," + // 4: liveStatus
                "'rseq' INTEGER," + // 5: rseq
                "'isSend' INTEGER," + // 6: isSend
                "'position' INTEGER," + // 7: position
                "'ctag' TEXT," + // 8: ctag
                "'otherInfo' TEXT);"); // 9: otherInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lplive'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LPLiveEvent entity) {
        // Resets all indexes to NULL so that a null field skipped below is written as NULL, not as
        // a value left from an earlier use of the statement.
        stmt.clearBindings();
        stmt.bindString(1, entity.id);
 
        // Null strings are skipped and stay NULL in the row.
        String lsid = entity.lsid;
        if (lsid != null) {
            stmt.bindString(2, entity.lsid);
        }
 
        String uid = entity.uid;
        if (uid != null) {
            stmt.bindString(3, entity.uid);
        }
 
        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(4, entity.refer);
        }
        // liveStatus, rseq, isSend and position are always bound, so these columns never become
        // NULL through this method.
        stmt.bindLong(5, entity.liveStatus);
        stmt.bindLong(6, entity.rseq);
        stmt.bindLong(7, entity.isSend);
        stmt.bindLong(8, entity.position);
 
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(9, entity.ctag);
        }
 
        String otherInfo = entity.otherInfo;
        // A null otherInfo stays NULL in the table; readEntity turns it into "".
        if (otherInfo != null) {
            stmt.bindString(10, entity.otherInfo);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key from the first column of the row segment starting at offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LPLiveEvent readEntity(Cursor cursor, int offset) {
        // NULL text becomes "" and NULL numbers 0, so a row with NULL rseq reads back with rseq 0.
        // The argument order must follow the column order.
        LPLiveEvent entity = new LPLiveEvent(
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // lsid
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // refer
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // liveStatus
            cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5), // rseq
            cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // isSend
            cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // position
            cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // ctag
            cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9) // otherInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LPLiveEvent entity, int offset) {
        // Refreshes an existing object in place, using the same NULL-to-default rules as the
        // constructor-based read.
        entity.id = cursor.getString(offset + 0);
        entity.lsid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.uid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.liveStatus = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
        entity.rseq = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
        entity.isSend = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.position = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
        entity.ctag = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.otherInfo = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LPLiveEvent entity, long rowId) {
        // The id supplied by the caller remains the key; the SQLite rowId is ignored.
        return entity.id;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LPLiveEvent entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Matches rows where isSend is 0 AND refer equals the argument. A query failure is logged and
     * returned as an empty list.
     */
    public List<LPLiveEvent> getBySend(String refer) {
        List<LPLiveEvent> lplive;
        try {
            QueryBuilder<LPLiveEvent> qb = queryBuilder();
            qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
            lplive = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
            lplive = new ArrayList<LPLiveEvent>();
        }
        return lplive;
    }
    
    public List<LPLiveEvent> getBySendGroupByRefer() {
        List<LPLiveEvent> lplive;
        try {
            // SELECT * with GROUP BY refer returns one row per distinct refer, with NULLs grouped
            // together. SQLite takes the other columns from an arbitrary row of each group.
            String sql = "SELECT * FROM lplive WHERE isSend = ? GROUP BY refer";
            // The text "0" is compared with the INTEGER-declared isSend column, which SQLite
            // converts to a number first, so rows with isSend 0 match.
            Cursor cursor = db.rawQuery(sql, new String[] {"0"});
            lplive =  loadAllAndCloseCursor(cursor);
        } catch (Exception e) {
            LogUtil.e(e);
            lplive = new ArrayList<LPLiveEvent>();
        }
        return lplive;
    }

    /**
     * Loads all rows with isSend 1 and deletes them in one transaction, skipping the delete for an
     * empty list. Errors are logged and swallowed.
     */
    public void cleanBySend() {
        try {
            QueryBuilder<LPLiveEvent> qb = queryBuilder();
            qb.where(Properties.isSend.eq(1));
            List<LPLiveEvent> lplive = qb.list();
            if (!CommonUtil.isEmpty(lplive)) {
                deleteInTx(lplive);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
