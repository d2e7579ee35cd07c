/*
 * Maps LdwEvent objects to rows of the SQLite table "ldw" and back, keyed by the text column id.
 * The column order is written out four times: the Properties ordinals, the CREATE TABLE statement,
 * the 1-based bind indexes in bindValues, and the 0-based cursor offsets in both readEntity
 * methods. All four must stay in step. Writes leave null strings as SQL NULL, except otherInfo,
 * while reads turn NULL into "" or 0, so a null field does not survive a round trip. Three query
 * helpers work on the isSend column: two fetch rows with isSend 0 (all for one refer, or one per
 * refer) and one deletes rows with isSend 1.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 *  DAO for table "ldw".
*/
public class LdwEventDao extends SimpleDao<LdwEvent, String> {

    public static final String TABLENAME = "ldw";

    /**
     * Properties of entity LdwEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal, which equals the bind index minus
         * one and the cursor offset for that column. For example, wid is ordinal 1, bound at index
         * 2 and read at offset + 1.
         */
        public final static Property id = new Property(0, String.class, "id", true, "id");
        public final static Property wid = new Property(1, String.class, "wid", false, "wid");
        public final static Property ctag = new Property(2, String.class, "ctag", false, "ctag");
        public final static Property refer = new Property(3, String.class, "refer", false, "refer");
        public final static Property cid = new Property(4, String.class, "cid", false, "cid");
        public final static Property referWid = new Property(5, String.class, "referWid", false, "referWid");
        public final static Property referCid = new Property(6, String.class, "referCid", false, "referCid");
        public final static Property rseq = new Property(7, Long.class, "rseq", false, "rseq");
        public final static Property query = new Property(8, String.class, "query", false, "query");
        public final static Property isSend = new Property(9, Integer.class, "isSend", false, "isSend");
        public final static Property position = new Property(10, Integer.class, "position", false, "position");
        public final static Property offlineable = new Property(11, Integer.class, "offlineable", false, "offlineable");
        public final static Property keepable = new Property(12, Integer.class, "keepable", false, "keepable");
        public final static Property autoOffline = new Property(13, Integer.class, "autoOffline", false, "autoOffline");
        public final static Property otherInfo = new Property(14, String.class, "otherInfo", false, "otherInfo");
    };




    public LdwEventDao(DaoConfig config) {
        super(config);
    }
    
    public LdwEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS 'ldw' (...),
        // so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ldw' (" +
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'wid' TEXT," + // 1: wid
                "'ctag' TEXT," + // 2: ctag
                "'refer' TEXT," + // 3: refer
                "'cid' TEXT," + // 4: cid
                "'referWid' TEXT," + // 5: referWid
                "'referCid' TEXT," + // 6: referCid
                "'rseq' INTEGER," + // 7: rseq
                "'query' TEXT," + // 8: query
                "'isSend' INTEGER," + // 9: isSend
                "'position' INTEGER," + // 10: position
                "'offlineable' INTEGER," + // 11: offlineable
                "'keepable' INTEGER," + // 12: keepable
                "'autoOffline' INTEGER," + // 13: autoOffline
                "'otherInfo' TEXT);"); // 14: otherInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ldw'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LdwEvent entity) {
        // If the statement is reused, clearing first makes every index skipped below for a null
        // value become NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // id is bound without a null check; it is the primary key and the table declares it NOT
        // NULL.
        stmt.bindString(1, entity.id);
 
        // Null strings are simply not bound, so the column stays NULL; readEntity later turns that
        // NULL into "".
        String wid = entity.wid;
        if (wid != null) {
            stmt.bindString(2, wid);
        }
 
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(3, ctag);
        }
 
        String refer = entity.refer;
        if (refer != null) {
            stmt.bindString(4, refer);
        }
 
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(5, cid);
        }
 
        String referWid = entity.referWid;
        if (referWid != null) {
            stmt.bindString(6, referWid);
        }
 
        String referCid = entity.referCid;
        if (referCid != null) {
            stmt.bindString(7, referCid);
        }
 
        // rseq and the integer fields below are bound unconditionally, so these columns are always
        // written with a number rather than NULL.
        stmt.bindLong(8, entity.rseq);
 
        String query = entity.query;
        if (query != null) {
            stmt.bindString(9, query);
        }
        stmt.bindLong(10, entity.isSend);
        stmt.bindLong(11, entity.position);
        stmt.bindLong(12, entity.offlineable);
        stmt.bindLong(13, entity.keepable);
        stmt.bindLong(14, entity.autoOffline);
 
        String otherInfo = entity.otherInfo;
        // Unlike the other text columns, a null otherInfo is stored as an empty string, so this
        // column is never NULL for rows written through this method.
        stmt.bindString(15, otherInfo == null ? "": otherInfo);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first selected column, read at offset + 0; the offset lets the same code
        // read an entity that starts further along a wider row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LdwEvent readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity with NULL text mapped to "" and NULL numbers mapped to 0. id is
        // read without a null check because its column is NOT NULL. The argument order must match
        // the LdwEvent constructor's parameter order.
        LdwEvent entity = new LdwEvent(
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // wid
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // ctag
            cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // refer
            cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // cid
            cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // referWid
            cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // referCid
            cursor.isNull(offset + 7) ? 0l : cursor.getLong(offset + 7), // rseq
            cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // query
            cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // isSend
            cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10), // position
            cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11), // offlineable
            cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12), // keepable
            cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // autoOffline
            cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14) // otherInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LdwEvent entity, int offset) {
        // Applies the same NULL-to-default mapping as the other readEntity, but overwrites the
        // fields of an existing object so a caller can refresh an instance in place.
        entity.id = cursor.getString(offset + 0);
        entity.wid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.ctag = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
        entity.cid = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
        entity.referWid = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.referCid = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
        entity.rseq = cursor.isNull(offset + 7) ? 0l : cursor.getLong(offset + 7);
        entity.query = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.isSend = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
        entity.position = cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10);
        entity.offlineable = cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11);
        entity.keepable = cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12);
        entity.autoOffline = cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13);
        entity.otherInfo = cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(LdwEvent entity, long rowId) {
        // The key is the entity's own text id, so the SQLite rowId produced by the insert is
        // ignored.
        return entity.id;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(LdwEvent entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to the base class that entities of this table may be updated after they are
        // stored.
        return true;
    }
    
    /**
     * Returns every row with isSend 0 whose refer equals the argument, the two conditions joined
     * by AND. Any failure is logged and turned into an empty list, so an empty result does not by
     * itself prove there are no matching rows.
     */
    public List<LdwEvent> getBySend(String refer) {
        List<LdwEvent> ldwEvents;
        try {
            QueryBuilder<LdwEvent> qb = queryBuilder();
            qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
            ldwEvents = qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
            ldwEvents = new ArrayList<LdwEvent>();
        }
        return ldwEvents;
    }
    
    public List<LdwEvent> getBySendGroupByRefer() {
        List<LdwEvent> ldwEvents;
        try {
            // In SQLite, SELECT * with GROUP BY refer yields one row per distinct refer value,
            // with all NULL refers forming one group. The other columns come from an arbitrary row
            // of each group, so only the refer of each result is dependable.
            String sql = "SELECT * FROM ldw WHERE isSend = ? GROUP BY refer";
            // The parameter is passed as the text "0". Because isSend is declared INTEGER, SQLite
            // converts it to a number before comparing, so it matches rows whose isSend is 0.
            Cursor cursor = db.rawQuery(sql, new String[] {"0"});
            // The inherited loader turns each cursor row into an LdwEvent and closes the cursor.
            ldwEvents =  loadAllAndCloseCursor(cursor);
        } catch (Exception e) {
            LogUtil.e(e);
            ldwEvents = new ArrayList<LdwEvent>();
        }
        return ldwEvents;
    }

    /**
     * Loads every row with isSend 1 and deletes them together in one transaction. Any error is
     * only logged, so callers cannot tell whether the cleanup ran.
     */
    public void cleanBySend() {
        try {
            QueryBuilder<LdwEvent> qb = queryBuilder();
            qb.where(Properties.isSend.eq(1));
            List<LdwEvent> ldwEvents = qb.list();
            // Skips deleteInTx when CommonUtil reports the list empty, so no transaction is opened
            // when there is nothing to delete.
            if (!CommonUtil.isEmpty(ldwEvents)) {
                deleteInTx(ldwEvents);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
