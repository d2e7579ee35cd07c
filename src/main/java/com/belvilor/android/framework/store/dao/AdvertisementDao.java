/*
 * Maps advertisement records to the SQLite table "ad_table", keyed by the string adid, for
 * greenDAO. The 21 columns in createTable must line up everywhere: with the Properties ordinals,
 * with the bindValues parameter indexes (ordinal + 1) and with the readEntity cursor positions
 * (offset + ordinal). Writes go through save, which uses insertOrReplace, so a row with an
 * existing adid is overwritten. The queries build QueryBuilder conditions on Properties and return
 * an empty list instead of throwing on failure. String fields that StringUtil treats as null are
 * left unbound on write, stored as NULL and read back as "".
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.Advertisement;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementDao extends SimpleDao<Advertisement, String> {
	
	  /**
     *
     * @Title: createTable
     * @Description: 创建表数据表
     * @param db
     * @param ifNotExists
     * @return void
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order defines the ordinals; a new column needs the same position in bindValues,
        // both readEntity methods and Properties.
        db.execSQL("CREATE TABLE " + constraint + "'"+ TABLENAME +"' ("
                + "'adid' TEXT PRIMARY KEY NOT NULL ," // 0: adid
                + "'pos' INTEGER," // 1: pos
                + "'of' INTEGER," // 2: of
                + "'ratio' REAL," // 3: ratio
                + "'download_url' TEXT," // 4: download_url
                + "'download_appname' TEXT," // 5: download_appname
                + "'download_pkgname' TEXT," // 6: download_pkgname
                + "'openUrl' TEXT," // 7: openUrl
                + "'ad_type' TEXT," // 8: ad_type
                + "'duration' INTEGER," // 9: duration
                + "'image' TEXT," // 10: image
                + "'video' TEXT," // 11: video
                + "'desc' TEXT," // 12: desc
                + "'download_desc' TEXT," // 13: download_desc
                + "'close_desc' TEXT," // 14: close_desc
                + "'confirm_icon' TEXT," // 15: confirm_icon
                + "'confirm_bg' TEXT," // 16: confirm_bg
                + "'ad_data_type' TEXT," // 17: ad_data_type
                + "'seq' INTEGER," // 18: seq
                + "'updateTime' INTEGER," // 19: updateTime
                + "'bannerUrl' TEXT);"); // 20: bannerUrl
    }

    /**
     *
     * @Title: dropTable
     * @Description: 删除表
     * @param db
     * @param ifExists
     * @return void
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"+ TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Advertisement entity) {
        // The statement may be reused between entities. Optional strings below are skipped rather
        // than bound, so clearing first is what makes them NULL instead of keeping the previous
        // entity's values.
        stmt.clearBindings();
 
        // adid is bound unconditionally; a null adid makes Android's bindString throw, which save
        // then catches and logs.
        stmt.bindString(1, entity.adid);
        stmt.bindLong(2, (long) entity.pos);
        stmt.bindLong(3, (long) entity.of);
        stmt.bindDouble(4, (double) entity.ratio);
        
        String download_url = entity.download_url;
        // Each optional string is bound only when StringUtil.isNull is false; otherwise its column
        // stays NULL.
        if (!StringUtil.isNull(download_url)) {
            stmt.bindString(5, entity.download_url);
        }
        
        String download_appname = entity.download_appname;
        if (!StringUtil.isNull(download_appname)) {
            stmt.bindString(6, entity.download_appname);
        }
 
        String download_pkgname = entity.download_pkgname;
        if (!StringUtil.isNull(download_pkgname)) {
            stmt.bindString(7, entity.download_pkgname);
        }
 
        String openUrl = entity.openUrl;
        if (!StringUtil.isNull(openUrl)) {
            stmt.bindString(8, entity.openUrl);
        }
 
        String ad_type = entity.ad_type;
        if (!StringUtil.isNull(ad_type)) {
            stmt.bindString(9, entity.ad_type);
        }
        
        // Numeric fields are always bound, so an unset duration is stored as 0, not NULL.
        stmt.bindLong(10, (long) entity.duration);
 
        String image = entity.image;
        if (!StringUtil.isNull(image)) {
            stmt.bindString(11, entity.image);
        }
 
        String video = entity.video;
        if (!StringUtil.isNull(video)) {
            stmt.bindString(12, entity.video);
        }
        
        String desc = entity.desc;
        if (!StringUtil.isNull(desc)) {
            stmt.bindString(13, entity.desc);
        }
 
        String download_desc = entity.download_desc;
        if (!StringUtil.isNull(download_desc)) {
            stmt.bindString(14, entity.download_desc);
        }
        
        String close_desc = entity.close_desc;
        if (!StringUtil.isNull(close_desc)) {
            stmt.bindString(15, entity.close_desc);
        }
        
        String confirm_icon = entity.confirm_icon;
        if (!StringUtil.isNull(confirm_icon)) {
            stmt.bindString(16, entity.confirm_icon);
        }
        
        String confirm_bg = entity.confirm_bg;
        if (!StringUtil.isNull(confirm_bg)) {
            stmt.bindString(17, entity.confirm_bg);
        }
        
        String ad_data_type = entity.ad_data_type;
        if (!StringUtil.isNull(ad_data_type)) {
            stmt.bindString(18, entity.ad_data_type);
        }
        
        // seq and updateTime are always bound, for the same reason.
        stmt.bindLong(19, entity.seq);
        
        stmt.bindLong(20, entity.updateTime);
        
        String bannerUrl = entity.bannerUrl;
        if (!StringUtil.isNull(bannerUrl)) {
            stmt.bindString(21, entity.bannerUrl);
        }
    }
	
	public static final String TABLENAME = "ad_table";
	
	public AdvertisementDao(DaoConfig config) {
        super(config);
    }
	
	public AdvertisementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
	
	@Override
	public String readKey(Cursor cursor, int offset) {
        // Reads the key without a null check because the adid column is declared NOT NULL.
        return cursor.getString(offset + 0);
    }

    @Override
    public Advertisement readEntity(Cursor cursor, int offset) {
        // offset lets the row start part-way through a cursor. NULL numbers become 0, NULL strings
        // become "", and a NULL updateTime becomes the time of reading.
        Advertisement entity = new Advertisement( //
            cursor.getString(offset + 0), // adid
            cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // pos
            cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2), // of
            cursor.isNull(offset + 3) ? 0f : cursor.getFloat(offset + 3), // ratio
            cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // download_url
            cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // download_appname
            cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // download_pkgname
            cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // openUrl
            cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // ad_type
            cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // duration
            cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10), // image
            cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11), // video
            cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // desc
            cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13), // download_desc
            cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14), // close_desc
            cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15), // confirm_icon
            cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16), // confirm_bg
            cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17), // ad_data_type
            cursor.isNull(offset + 18) ? 0 : cursor.getLong(offset + 18), // seq
            cursor.isNull(offset + 19) ? System.currentTimeMillis() : cursor.getLong(offset + 19), // updateTime
            cursor.isNull(offset + 20) ? "" : cursor.getString(offset + 20) // bannerUrl
        );
        return entity;
    }
	
	/** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Advertisement entity, int offset) {
        // Fills an existing entity with the same NULL defaults as the constructor path; both
        // mappings must change together.
        entity.adid = cursor.getString(offset + 0);
        entity.pos = cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1);
        entity.of = cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2);
        entity.ratio = cursor.isNull(offset + 3) ? 0f : cursor.getFloat(offset + 3);
        entity.download_url = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
        entity.download_appname = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
        entity.download_pkgname = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
        entity.openUrl = cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7);
        entity.ad_type = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
        entity.duration = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
        entity.image = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
        entity.video = cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11);
        entity.desc = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.download_desc = cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13);
        entity.close_desc = cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14);
        entity.confirm_icon = cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15);
        entity.confirm_bg = cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16);
        entity.ad_data_type = cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17);
        entity.seq = cursor.isNull(offset + 18) ? 0 : cursor.getLong(offset + 18);
        entity.updateTime = cursor.isNull(offset + 19) ? System.currentTimeMillis() : cursor.getLong(offset + 19);
        entity.bannerUrl = cursor.isNull(offset + 20) ? "" : cursor.getString(offset + 20);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Advertisement entity, long rowId) {
        // The key is the natural adid, so the SQLite rowId is ignored.
        return entity.adid;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Advertisement entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.adid;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that loaded entities may be refreshed in place through the
        // three-argument readEntity.
        return true;
    }
    
    /**
     * 保存实体
     * @param advertisement
     */
    @Override
    public void save(final Advertisement advertisement){
    	try {
    		// Replaces the whole row for an existing adid. Errors are logged and not rethrown, so
    		// the caller cannot tell whether the write happened.
    		insertOrReplace(advertisement);
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }
    
    /**
     * 保存实体数据
     * @param objs
     */
    public void save(final List<Advertisement> objs) {
		// A null or empty list does nothing. Each item gets its own try/catch through save, so one
		// failing ad does not stop the rest.
		if (!CommonUtil.isEmpty(objs)) {
			for (Advertisement advertisement : objs) {
				save(advertisement);
			}
		}
	}
    
    /**
     * 获取广告列表
     * @return
     */
    public List<Advertisement> getAdList() {
		List<Advertisement> list = null;
		try {
			QueryBuilder<Advertisement> qb = queryBuilder();
			// Newest first: an ad with updateTime 200 comes before one with 100.
			qb.orderDesc(Properties.updateTime);
			list = qb.list();
		} catch (Exception e) {
			LogUtil.e(e);
			list = new ArrayList<Advertisement>();
		}
		return list;
    }
    
    /**
	 * 根据adDataType大类获取对应广告
	 * @param adDataType
	 * @return
	 */
	public List<Advertisement> getAdsByDataType(String adDataType) {
		List<Advertisement> list = null;
		try {
			
			QueryBuilder<Advertisement> qb = queryBuilder();
			// Plain equality on ad_data_type with no ordering; on error it returns an empty list
			// without logging.
			qb.where(Properties.ad_data_type.eq(adDataType));			
			list = qb.list();
			// Returns from inside the try; the return after the catch is reached only on failure.
			return list;
		} catch (Exception e) {
			list = new ArrayList<Advertisement>();
		}
		return list;
	}
	
	/**
	 * 根据adDataType和of获取广告
	 * @param adDataType
	 * @param of
	 * @return
	 */
	public List<Advertisement> getAdsByDataType(String adDataType, int of) {
		List<Advertisement> list = null;
		try {
			
			QueryBuilder<Advertisement> qb = queryBuilder();
			// greenDAO joins the two conditions with AND, so both the type and the of value must
			// match.
			qb.where(Properties.ad_data_type.eq(adDataType), Properties.of.eq(of));			
			list = qb.list();
			return list;
		} catch (Exception e) {
			list = new ArrayList<Advertisement>();
		}
		return list;
	}
	
	/**
	 * 根据 pos值和类型获取广告
	 * @param adDataType
	 * @param postion
	 * @return
	 */
	public List<Advertisement> getAdsByDataTypePos(String adDataType, int postion) {
		List<Advertisement> list = null;
		try {
			
			QueryBuilder<Advertisement> qb = queryBuilder();
			// Matches ads of the type whose pos is at most postion; for example, postion 3 returns
			// ads with pos 0 through 3, in no set order.
			qb.where(Properties.ad_data_type.eq(adDataType), Properties.pos.le(postion));			
			list = qb.list();
			return list;
		} catch (Exception e) {
			list = new ArrayList<Advertisement>();
		}
		return list;
	}
    
    /**
     * 属性
     */
    public static class Properties {
		/**
		 * adid is the only property marked as primary key.
		 */
		public final static Property adid = new Property(0, String.class, "adid", true, "adid"); // "adid"
		public final static Property pos = new Property(1, int.class, "pos", false, "pos"); //"pos"
		public final static Property of = new Property(2, int.class, "of", false, "of"); //"of"
		public final static Property ratio = new Property(3, float.class, "ratio", false, "ratio");// "ratio"
		public final static Property download_url = new Property(4, String.class, "download_url", false, "download_url"); // "download_url"
		public final static Property download_appname = new Property(5, String.class, "download_appname", false, "download_appname"); // "download_appname"
		public final static Property download_pkgname = new Property(6, String.class, "download_pkgname", false, "download_pkgname");// "download_pkgname"
		public final static Property openUrl = new Property(7, String.class, "openUrl", false, "openUrl"); //"openUrl"
		public final static Property ad_type = new Property(8, String.class, "ad_type", false, "ad_type");// "ad_type"
		public final static Property duration = new Property(9, int.class, "duration", false, "duration"); //"duration"
		public final static Property image = new Property(10, String.class, "image", false, "image"); //"image"
        public final static Property video = new Property(11, String.class, "video", false, "video");//"video"
        public final static Property desc = new Property(12, String.class, "desc", false, "desc");// "desc"
        public final static Property download_desc = new Property(13, String.class, "download_desc", false, "download_desc");// "download_desc"
        public final static Property close_desc = new Property(14, String.class, "close_desc", false, "close_desc");// "close_desc"
        public final static Property confirm_icon = new Property(15, String.class, "confirm_icon", false, "confirm_icon");// "confirm_icon"
        public final static Property confirm_bg = new Property(16, String.class, "confirm_bg", false, "confirm_bg"); // "confirm_bg"
        public final static Property ad_data_type = new Property(17, String.class, "ad_data_type", false, "ad_data_type");//"ad_data_type"
        public final static Property seq = new Property(18, long.class, "seq", false, "seq");// "seq"
        /**
         * The column getAdList sorts on.
         */
        public final static Property updateTime = new Property(19, long.class, "updateTime", false, "updateTime");// "updateTime"
        public final static Property bannerUrl = new Property(20, String.class, "bannerUrl", false, "bannerUrl");// "bannerUrl"
    }
}
