/*
 * Persists LpwEvent objects to the SQLite table "lpw", keyed by the text id, and maps cursor rows
 * back into them. The seven columns appear in the same order in Properties, CREATE TABLE,
 * bindValues (1-based) and readEntity (0-based offsets), and that order must stay the same
 * everywhere. Null strings are stored as NULL and read back as "", and NULL numbers read back as
 * 0. The query helpers select rows with isSend 0, either all for one refer or one per refer, and
 * delete rows with isSend 1.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 *  DAO for table "lpw".
*/
public class LpwEventDao extends SimpleDao<LpwEvent, String> {

    public static final String TABLENAME = "lpw";

    /**
     * Properties of entity LpwEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The last column is named "otherinfo" in lower case, both here and in the table; its
         * ordinal 6 gives bind index 7 and cursor offset + 6.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property cid = new Property(1, String.class, "cid", false, "cid");
        public final static Property refer = new Property(2, String.class, "refer", false, "refer");
        public final static Property position = new Property(3, Integer.class, "position", false, "position");
        public final static Property isSend = new Property(4, Integer.class, "isSend", false, "isSend");
        public final static Property rseq = new Property(5, Long.class, "rseq", false, "rseq");
        public final static Property otherinfo = new Property(6, String.class, "otherinfo", false, "otherinfo");
    };




    public LpwEventDao(DaoConfig config) {
        super(config);
    }
    
    public LpwEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so the call does nothing on an existing table instead of
        // throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'lpw' (" +
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'cid' TEXT," + // 1: cid
                "'refer' TEXT," + // 2: refer
                "'position' INTEGER," + // 3: position
                "'isSend' INTEGER," + // 4: isSend
                "'rseq' INTEGER," + // 5: rseq
                "'otherinfo' TEXT);"); // 6: otherinfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // A missing table makes this throw unless ifExists is true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lpw'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LpwEvent entity) {
        // Clearing resets every index to NULL, so fields skipped below do not inherit values from
        // an earlier binding.
        stmt.clearBindings();
        stmt.bindString(1, entity.id);
 
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(2, cid);
        }
 
        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(3, refer);
        }
        // position, isSend and rseq are bound without null checks, so these columns are always
        // written as numbers.
        stmt.bindLong(4, entity.position);
        stmt.bindLong(5, entity.isSend);
        stmt.bindLong(6, entity.rseq);
 
        String otherinfo = entity.otherinfo;
        // A null otherinfo is skipped and stays NULL.
        if (otherinfo != null) {
            stmt.bindString(7, entity.otherinfo);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key comes from the first column at offset.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LpwEvent readEntity(Cursor cursor, int offset) {
        // NULL text maps to "" and NULL numbers to 0, so an entity written with null strings reads
        // back with empty strings.
        LpwEvent entity = new LpwEvent(
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // cid
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // refer
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // isSend
            cursor.isNull(offset + 5) ? 0l : cursor.getLong(offset + 5), // rseq
            cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6) // otherinfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LpwEvent entity, int offset) {
        // Applies the same mapping to an existing object in place.
        entity.id = cursor.getString(offset + 0);
        entity.cid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.refer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.position = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.isSend = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
        entity.rseq = cursor.isNull(offset + 5) ? 0l : cursor.getLong(offset + 5);
        entity.otherinfo = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LpwEvent entity, long rowId) {
        // The caller-supplied id stays the key; the rowId is not used.
        return entity.id;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LpwEvent entity) {
        // A null entity gives a null key instead of an exception.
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
     * Returns rows with isSend 0 AND refer equal to the argument. On failure it logs and returns
     * an empty list.
     */
    public List<LpwEvent> getBySend(String refer) {
        List<LpwEvent> lpw;
        try {
            QueryBuilder<LpwEvent> qb = queryBuilder();
            qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
            lpw = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
            lpw = new ArrayList<LpwEvent>();
        }
        return lpw;
    }
    
    public List<LpwEvent> getBySendGroupByRefer() {
        List<LpwEvent> lpw;
        try {
            // Returns one row per distinct refer among rows with isSend 0. In SQLite the
            // non-grouped columns come from an arbitrary row in each group, so only refer is
            // dependable.
            String sql = "SELECT * FROM lpw WHERE isSend = ? GROUP BY refer";
            // Passing "0" as text still matches isSend 0, because SQLite applies the column's
            // INTEGER affinity before comparing.
            Cursor cursor = db.rawQuery(sql, new String[] {"0"});
            lpw =  loadAllAndCloseCursor(cursor);
        } catch (Exception e) {
            LogUtil.e(e);
            lpw = new ArrayList<LpwEvent>();
        }
        return lpw;
    }

    /**
     * Loads rows with isSend 1 and deletes them together in one transaction. An empty list skips
     * the delete, and errors are only logged.
     */
    public void cleanBySend() {
        try {
            QueryBuilder<LpwEvent> qb = queryBuilder();
            qb.where(Properties.isSend.eq(1));
            List<LpwEvent> lpw = qb.list();
            if (!CommonUtil.isEmpty(lpw)) {
                deleteInTx(lpw);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
