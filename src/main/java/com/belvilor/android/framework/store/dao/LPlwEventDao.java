/*
 * Stores LPlwEvent objects in the SQLite table lplw through the greenDAO SimpleDao base. It
 * follows the same layout as the banner event DAO, but with fifteen columns. bindValues writes
 * each field to statement index column+1, the readers take it from cursor position offset+column,
 * and the Properties ordinals name those same columns. An added or reordered column therefore has
 * to be changed in the CREATE statement, in bindValues, in both readers and in Properties at once.
 * Callers read rows with isSend 0, either for one refer value or one row per refer, and
 * cleanBySend removes rows with isSend 1; all three helpers log exceptions and never rethrow them.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "lplw".
*/
public class LPlwEventDao extends SimpleDao<LPlwEvent, String> {

    public static final String TABLENAME = "lplw";

    public LPlwEventDao(DaoConfig config) {
        super(config);
    }
    
    public LPlwEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false, the CREATE fails if lplw already exists, so pass true when
        // the table may already be present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes positions 0 to 14, which every other method relies on. Only id
        // is declared NOT NULL; the other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'lplw' (" + //
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'plid' TEXT," + // 1: plid
                "'refer' TEXT," + // 2: refer
                "'cid' TEXT," + // 3: cid
                "'syb' INTEGER," + // 4: syb
                "'wids' TEXT," + // 5: wids
                "'referWid' TEXT," + // 6: referWid
                "'referCid' TEXT," + // 7: referCid
                "'rseq' INTEGER," + // 8: rseq
                "'query' TEXT," + // 9: query
                "'isSend' INTEGER," + // 10: isSend
                "'position' INTEGER," + // 11: position
                "'ctag' TEXT," + // 12: ctag
                "'hot' INTEGER," + // 13: hot
                "'otherInfo' TEXT);"); // 14: otherInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lplw'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LPlwEvent entity) {
        // Indexes left unbound count as NULL. Clearing first makes each skipped null string column
        // store NULL instead of keeping the value bound for the previously written entity.
        stmt.clearBindings();
 
        // id always goes to index 1. It is the NOT NULL primary key and the only value getKey and
        // updateKeyAfterInsert return.
        stmt.bindString(1, entity.id);
     
        String plid = entity.plid;
        if (plid != null) {
            stmt.bindString(2, plid);
        }
 
        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(3, refer);
        }
        
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(4, cid);
        }
        
        // syb, rseq, isSend, position and hot are bound without a null check, so this method never
        // writes them as NULL.
        stmt.bindLong(5, entity.syb);
     
        String wids = entity.wids;
        if (wids != null) {
            stmt.bindString(6, wids);
        }
 
        String referWid = entity.referWid;
        if (referWid != null) {
            stmt.bindString(7, referWid);
        }
 
        String referCid = entity.referCid;
        if (referCid != null) {
            stmt.bindString(8, referCid);
        }
        // rseq is column 8, so its bind index is 9.
        stmt.bindLong(9, entity.rseq);
 
        String query = entity.query;
        if (query != null) {
            stmt.bindString(10, query);
        }
        stmt.bindLong(11, entity.isSend);
        stmt.bindLong(12, entity.position);
        
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(13, entity.ctag);
        }
        // hot is column 13, so it goes to index 14; otherInfo, the last column, goes to index 15.
        stmt.bindLong(14, entity.hot);
        
        String otherInfo = entity.otherInfo;
        if (otherInfo != null) {
            stmt.bindString(15, entity.otherInfo);
        }
    }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column 0 at the given offset holds the text id.
        return cursor.getString(offset);
    }

    /** @inheritdoc */
    @Override
    public LPlwEvent readEntity(Cursor cursor, int offset) {
        // NULL values are replaced with defaults: strings become "" and numbers become 0. For
        // example, a row written with a null cid and ctag reads back with cid "" and ctag "".
        LPlwEvent entity = new LPlwEvent( //
            cursor.getString(offset), // id
            cursor.isNull(offset+1) ? "" : cursor.getString(offset+1), // plid
            cursor.isNull(offset+2) ? "" : cursor.getString(offset+2), // refer
            cursor.isNull(offset+3) ? "" : cursor.getString(offset+3), // cid
            cursor.isNull(offset+4) ? 0 : cursor.getLong(offset+4), // syb
            cursor.isNull(offset+5) ? "" : cursor.getString(offset+5), // wids
            cursor.isNull(offset+6) ? "" : cursor.getString(offset+6), // referWid
            cursor.isNull(offset+7) ? "" : cursor.getString(offset+7), // referCid
            cursor.isNull(offset+8) ? 0 : cursor.getLong(offset+8), // rseq
            cursor.isNull(offset+9) ? "" : cursor.getString(offset+9), // query
            cursor.isNull(offset+10) ? 0 : cursor.getInt(offset+10), // isSend
            cursor.isNull(offset+11) ? 0 : cursor.getInt(offset+11), // position
            cursor.isNull(offset+12) ? "" : cursor.getString(offset+12), // ctag
            cursor.isNull(offset+13) ? 0 : cursor.getInt(offset+13), // hot
            cursor.isNull(offset+14) ? "" : cursor.getString(offset+14) // otherInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LPlwEvent entity, int offset) {
        // Uses the same offsets and defaults as the constructor-based reader, but overwrites an
        // existing instance instead of creating a new one.
        entity.id = cursor.getString(offset);
        entity.plid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.refer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.cid = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.syb = cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4);
        entity.wids = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.referWid = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
        entity.referCid = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
        entity.rseq = cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8);
        entity.query = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);
        entity.isSend = cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10);
        entity.position = cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11);
        entity.ctag = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.hot = cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13);
        entity.otherInfo = cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LPlwEvent entity, long rowId) {
        // The stored key is entity.id, so the rowId produced by the insert is not used.
        return entity.id;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LPlwEvent entity) {
        // A null entity yields a null key instead of a failure.
        return entity != null ? entity.id : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    public List<LPlwEvent> getBySend(String refer) {
        List<LPlwEvent> lplwEventList;
        try {
            QueryBuilder<LPlwEvent> qb = queryBuilder();
            
            // Rows must have isSend 0 and a refer equal to the argument. On failure the error is
            // logged and an empty list is returned, which looks the same as no matches.
            qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
            lplwEventList = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
            lplwEventList = new ArrayList<LPlwEvent>();
        }
        return lplwEventList;
    }
    
    public List<LPlwEvent> getBySendGroupByRefer() {
        List<LPlwEvent> lplwEventList = new ArrayList<LPlwEvent>();
        try {
            // Returns one row per distinct refer among the rows with isSend 0. With SELECT * and
            // GROUP BY, SQLite takes the non-grouped columns from an arbitrary row of each group,
            // so id, cid and the rest come from any one of its rows.
            String sql = "SELECT * FROM lplw WHERE isSend = ? GROUP BY refer";
            // The string "0" is compared after SQLite applies the INTEGER affinity of the isSend
            // column, so it matches a stored 0.
            Cursor cursor = db.rawQuery(sql, new String[] {"0"});
            // The rows are converted through readEntity and the cursor is closed. If rawQuery or
            // loading throws, the list created above is returned empty.
            lplwEventList = loadAllAndCloseCursor(cursor); 
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return lplwEventList;
    } 
    
    
    /**
     * Loads all rows with isSend 1 first, then deletes them in one transaction through deleteInTx.
     * Nothing is deleted when the list is empty, and exceptions are only logged.
     */
    public void cleanBySend() {
        try {
            QueryBuilder<LPlwEvent> qb = queryBuilder();
            
            qb.where(Properties.isSend.eq(1));
            List<LPlwEvent> lplwEventList = qb.list();
            
            if (!CommonUtil.isEmpty(lplwEventList)) {
                deleteInTx(lplwEventList);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    
 
    /** Properties of entity DAO.
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Ordinals 0 to 14 must equal the column positions used by bindValues (index ordinal+1)
         * and readEntity (offset+ordinal). The fourth argument, true, marks id as the primary key.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property plid = new Property(1, String.class, "plid", false, "plid");
        public final static Property refer = new Property(2, String.class, "refer", false, "refer");
        public final static Property cid = new Property(3, String.class, "cid", false, "cid");
        public final static Property syb = new Property(4, Long.class, "syb", false, "syb");
        public final static Property wids = new Property(5, String.class, "wids", false, "wids");
        public final static Property referWid = new Property(6, String.class, "referWid", false, "referWid");
        public final static Property referCid = new Property(7, String.class, "referCid", false, "referCid");
        public final static Property rseq = new Property(8, Long.class, "rseq", false, "rseq");
        public final static Property query = new Property(9, String.class, "query", false, "query");
        /**
         * isSend is the column that the query builders in getBySend and cleanBySend filter on.
         */
        public final static Property isSend = new Property(10, Integer.class, "isSend", false, "isSend");
        public final static Property position = new Property(11, Integer.class, "position", false, "position");
        public final static Property ctag = new Property(12, String.class, "ctag", false, "ctag");
        public final static Property hot = new Property(13, String.class, "hot", false, "hot");
        public final static Property otherInfo = new Property(14, String.class, "otherInfo", false, "otherInfo");
    }

}
