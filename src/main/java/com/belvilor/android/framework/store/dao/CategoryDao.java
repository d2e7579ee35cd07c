/*
 * Maps channel categories to the SQLite table "category", keyed by the string cid, for greenDAO,
 * using the same column-order contract as the other DAOs: Properties ordinals, bind indexes
 * (ordinal + 1) and cursor offsets must stay in step. loadAll is overridden to sort by seq,
 * highest first. Two queries split rows by the fav flag into subscribed (1) and unsubscribed (0),
 * and a third excludes given cids. Every query logs errors and returns an empty list instead of
 * throwing.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao extends SimpleDao<Category, String> {

	/**
	 * Table name shared by createTable and dropTable.
	 */
	public static final String TABLENAME = "category";
	
	public CategoryDao(DaoConfig config) {
        super(config);
    }
	
	public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
	
	/**
	 * 创建表
	 */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Seven columns, in the order that the Properties ordinals and readEntity offsets assume.
        db.execSQL("CREATE TABLE " + constraint + "'"+ TABLENAME +"' ("
                + "'cid' TEXT PRIMARY KEY NOT NULL ," // 0: cid
                + "'name' TEXT," // 1: name
                + "'ver' INTEGER," // 2: ver
                + "'seq' INTEGER," // 3: seq
                + "'fav' INTEGER," // 4: fav
                + "'hot' INTEGER," // 5: hot
                + "'init_line' INTEGER);"); // 6: init_line
    }

    /**
     * 删除表
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"+ TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        // Clearing first makes a null cid or name end up as NULL instead of a value left from an
        // earlier bind.
        stmt.clearBindings();
 
        // Only null is skipped here, so an empty cid or name is stored as "". A null cid would put
        // NULL into the NOT NULL primary key and fail the insert.
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(1, entity.cid);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, entity.name);
        }
        // Integer fields are always bound, so unset values are stored as 0.
        stmt.bindLong(3, (long) (entity.ver));
        stmt.bindLong(4, (long) (entity.seq));
        stmt.bindLong(5, (long) (entity.fav));
        stmt.bindLong(6, (long) (entity.hot));
        stmt.bindLong(7, (long) (entity.init_line));
    }
    
    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Null-checked, so a NULL key reads as null; readEntity below turns the same NULL into "".
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // NULL strings become "" and NULL integers become 0, starting at offset so rows can sit
        // part-way through a cursor.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // cId
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // ver
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // seq
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // fav
            cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5), // hot
            cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6) // init_line
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Refills an existing entity with the same defaults; keep it in step with the
        // constructor-based readEntity.
        entity.cid = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.ver = cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2);
        entity.seq = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.fav = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
        entity.hot = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5);
        entity.init_line = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Category entity, long rowId) {
        // cid is the natural key, so the rowId is ignored.
        return entity.cid;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Category entity) {
        if(entity != null) {
            return entity.cid;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    
    /*--------------------------------------------------DAO Functions---------------------------------------------------*/
    /**
     * 获取所有分类
     * @return
     */
    @Override
    public List<Category> loadAll() {
		List<Category> list = null;
		try {
			QueryBuilder<Category> qb = queryBuilder();
			qb.orderDesc(Properties.seq);
			list = qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			list = new ArrayList<Category>();
		}
		return list;
	}
    
    /**
	 * 订阅频道
	 * @return
	 */
	public List<Category> getFavCategoryList() {
		List<Category> list = null;
		try {
			QueryBuilder<Category> qb = queryBuilder();
			// Only fav == 1 counts as subscribed; a row with any other value than 0 or 1 appears
			// in neither this list nor getNormalCategories.
			qb.where(Properties.fav.eq(1));// 已订阅
			qb.orderDesc(Properties.seq);// 已订阅按照数据库存储的排序
			list = qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			list = new ArrayList<Category>();
		}
		return list;
	}
	
	/**
	 * 推荐频道
	 * @return
	 */
	public List<Category> getNormalCategories() {
		List<Category> list = null;
		try {
			QueryBuilder<Category> qb = queryBuilder();
			// Counterpart of getFavCategoryList, with the same seq-descending order.
			qb.where(Properties.fav.eq(0));// 未订阅
			qb.orderDesc(Properties.seq);// 未订阅按照数据库存储的排序
			list = qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			list = new ArrayList<Category>();
		}
		return list;
	}
	
	/**
	 * 返回Categorylist，cid在value之外
	 * @param value
	 * @return
	 */
	public List<Category> getCategoryListByNotIn(Object... value) {
		List<Category> list = null;
		try {
			QueryBuilder<Category> qb = queryBuilder();
			// Returns every category whose cid is not among the given values, in no set order; for
			// example ("a", "b") skips just those two.
			qb.where(Properties.cid.notIn(value));
			list = qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			list = new ArrayList<Category>();
		}
		return list;
	}
	
	/**
     * 属性
     */
    public static class Properties {
		public final static Property cid = new Property(0, String.class, "cid", true, "cid"); // 频道ID
		public final static Property name = new Property(1, String.class, "name", false, "name"); //频道名字
		public final static Property ver = new Property(2, int.class, "ver", false, "ver"); //频道版本
		public final static Property seq = new Property(3, int.class, "seq", false, "seq"); //频道在列表中的顺序
		/**
		 * Subscription flag read by the two list queries: 1 means subscribed, 0 means not.
		 */
		public final static Property fav = new Property(4, int.class, "fav", false, "fav");// 是不是已订阅 1:是 0:不是
		public final static Property hot = new Property(5, int.class, "hot", false, "hot"); //是不是热门
		public final static Property init_line = new Property(6, int.class, "init_line", false, "init_line");
	}
}
