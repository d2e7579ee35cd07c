/*
 * Maps LBannerEvent objects to rows of the SQLite table lban through the greenDAO SimpleDao base.
 * createTable and dropTable manage the schema, bindValues writes an entity's nine fields into an
 * insert or update statement, and the two readEntity methods turn a cursor row back into an
 * entity. The CREATE statement, the 1-based bind indexes, the cursor offsets and the Properties
 * ordinals all share one column order, so a change to any of them has to be made in all of them.
 * The query helpers select rows by the isSend flag, optionally filtered or grouped by refer, and
 * cleanBySend removes rows whose flag is 1; each helper catches and logs exceptions instead of
 * throwing.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LBannerEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "lban".
*/
public class LBanEventDao extends SimpleDao<LBannerEvent, String> {

    public static final String TABLENAME = "lban";

    public LBanEventDao(DaoConfig config) {
        super(config);
    }
    
    public LBanEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the result is "CREATE TABLE IF NOT EXISTS 'lban' (...", so a
        // repeated call on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'lban' (" + //
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'opid' TEXT," + // 1: opid
                "'qdid' TEXT," + // 2: qdid
                "'refer' TEXT," + // 3: refer
                "'rseq' INTEGER," + // 4: rseq
                "'position' INTEGER," + // 5: position
                "'isSend' INTEGER," + // 6: isSend
                "'type' TEXT," + // 7: type
                "'referCid' TEXT);"); // 8: referCid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lban'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LBannerEvent entity) {
        // The statement can be reused for many entities. A null field below is skipped rather than
        // bound, so without this clear it would keep the previous entity's value instead of being
        // stored as NULL.
        stmt.clearBindings();
 
        // A bind index is the column position plus one: column 0 id is index 1, and column 4 rseq
        // is index 5. id is bound without a null check, matching its NOT NULL primary key column.
        stmt.bindString(1, entity.id);
     
        String opid = entity.opid;
        if (opid != null) {
            stmt.bindString(2, entity.opid);
        }

        String qdid = entity.qdid;
        if (qdid != null) {
            stmt.bindString(3, entity.qdid);
        }
        
        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(4, entity.refer);
        }
        // The numeric fields are bound with no null check, so this method never writes rseq,
        // position or isSend as NULL.
        stmt.bindLong(5, entity.rseq);
        stmt.bindLong(6, entity.position);
        stmt.bindLong(7, entity.isSend);
 
        String type = entity.type;
        if (type != null) {
            stmt.bindString(8, entity.type);
        }
        String referCid = entity.referCid;
        if (referCid != null) {
            stmt.bindString(9, entity.referCid);
        }
    }
    
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The given offset points at column 0, the text primary key.
        return cursor.getString(offset);
    }

    /** @inheritdoc */
    @Override
    public LBannerEvent readEntity(Cursor cursor, int offset) {
        // NULL text columns come back as "" and NULL numbers as 0. For example, an entity saved
        // with a null opid reads back with opid "" rather than null.
        LBannerEvent entity = new LBannerEvent( //
            cursor.getString(offset), // id
            cursor.isNull(offset+1) ? "" : cursor.getString(offset+1), // opid
            cursor.isNull(offset+2) ? "" : cursor.getString(offset+2), // qdid
            cursor.isNull(offset+3) ? "" : cursor.getString(offset+3), // refer
            cursor.isNull(offset+4) ? 0 : cursor.getLong(offset+4), // rseq
            cursor.isNull(offset+5) ? 0 : cursor.getInt(offset+5), // position
            cursor.isNull(offset+6) ? 0 : cursor.getInt(offset+6), // isSend
            cursor.isNull(offset+7) ? "" : cursor.getString(offset+7), // type
            cursor.isNull(offset+8) ? "" : cursor.getString(offset+8) // referCid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LBannerEvent entity, int offset) {
        // Fills an existing object in place, using the same offsets and NULL-to-default rules as
        // the constructor-based reader above, so the two readers must be kept in step.
        entity.id = cursor.getString(offset);
        entity.opid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset+1);
        entity.qdid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset+2);
        entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset+3);
        entity.rseq = cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4);
        entity.position = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset+5);
        entity.isSend = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset+6);
        entity.type = cursor.isNull(offset + 7) ? "" : cursor.getString(offset+7);
        entity.referCid = cursor.isNull(offset + 8) ? "" : cursor.getString(offset+8);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LBannerEvent entity, long rowId) {
        // The key is the text id supplied by the caller, so the SQLite rowId passed in is ignored.
        return entity.id;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LBannerEvent entity) {
        // Returns null for a null entity instead of dereferencing it.
        return entity != null ? entity.id : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    public List<LBannerEvent> getBySend() {
        List<LBannerEvent> LBannerEventList;
        try {
            QueryBuilder<LBannerEvent> qb = queryBuilder();
            
            // Matches only rows with isSend equal to 0. On any exception the error is logged and
            // an empty list is returned, so a caller can't tell a failure from no matches.
            qb.where(Properties.isSend.eq(0));
            LBannerEventList = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
            LBannerEventList = new ArrayList<LBannerEvent>();
        }
        return LBannerEventList;
    }
    
    public List<LBannerEvent> getBySend(String refer) {
        List<LBannerEvent> LBannerEventList;
        try {
            QueryBuilder<LBannerEvent> qb = queryBuilder();
            
            // Both conditions must hold: isSend is 0 and refer equals the argument.
            qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
            LBannerEventList = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
            LBannerEventList = new ArrayList<LBannerEvent>();
        }
        return LBannerEventList;
    }
    
    public List<LBannerEvent> getBySendGroupByRefer() {
        List<LBannerEvent> LBannerEventList = new ArrayList<LBannerEvent>();
        try {
            // SQLite accepts SELECT * with GROUP BY and returns one row per distinct refer among
            // the rows with isSend 0. The other columns come from an arbitrary row of each group,
            // and all NULL refer values form a single group.
            String sql = "SELECT * FROM lban WHERE isSend = ? GROUP BY refer";
            // The bound string "0" is compared after SQLite applies the INTEGER affinity of the
            // isSend column, so it matches a stored 0.
            Cursor cursor = db.rawQuery(sql, new String[] {"0"});
            // loadAllAndCloseCursor builds each entity through readEntity and closes the cursor.
            // If rawQuery or loading throws, the empty list created above is returned.
            LBannerEventList = loadAllAndCloseCursor(cursor); 
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return LBannerEventList;
    } 
    
    
    /**
     * Loads every row with isSend 1, then deletes them together through deleteInTx. The empty
     * check skips the delete when nothing matches, and errors are only logged.
     */
    public void cleanBySend() {
        try {
            QueryBuilder<LBannerEvent> qb = queryBuilder();
            
            qb.where(Properties.isSend.eq(1));
            List<LBannerEvent> LBannerEventList = qb.list();
            
            if (!CommonUtil.isEmpty(LBannerEventList)) {
                deleteInTx(LBannerEventList);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
    
    
 
    /** Properties of entity DAO.
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The first argument is the column ordinal used by bindValues (ordinal+1) and readEntity
         * (offset+ordinal), and true marks id as the primary key.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property opid = new Property(1, String.class, "opid", false, "opid");
        public final static Property qdid = new Property(2, String.class, "qdid", false, "qdid");
        public final static Property refer = new Property(3, String.class, "refer", false, "refer");
        public final static Property rseq = new Property(4, Long.class, "rseq", false, "rseq");
        public final static Property position = new Property(5, int.class, "position", false, "position");
        public final static Property isSend = new Property(6, int.class, "isSend", false, "isSend");
        public final static Property type = new Property(7, String.class, "type", false, "type");
        public final static Property referCid = new Property(8, Long.class, "referCid", false, "referCid");
    }

}
