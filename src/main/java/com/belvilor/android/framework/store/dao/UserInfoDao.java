/*
 * Maps UserInfo objects to and from the SQLite table "user" through the greenDAO AbstractDao hooks
 * that SimpleDao builds on: bindValues writes an entity into a prepared statement, the readEntity
 * and readKey methods rebuild it from a cursor row, and updateKeyAfterInsert copies the new row id
 * back. The same 30 positions tie everything together: each Property ordinal, the column order in
 * createTable, the bind index (ordinal plus one) and the cursor offset (ordinal). Any column added
 * or moved must change all four places in step. getUser and saveUser treat the table as holding
 * one current user.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * UserInfo DAO, 每个 DAO 只允许操作一个表,同时插入或者更新对象
 */
public class UserInfoDao extends SimpleDao<UserInfo, Long> {

	/**
	 * 表名
	 */
	public static final String TABLENAME = "user";

	/**
	 * 表字段属性
	 */
	public static class Properties {

		/**
		 * Ordinal 0 and the only property flagged as primary key; readKey, getKey and
		 * updateKeyAfterInsert all work through this id.
		 */
		public final static Property id = new Property(0, Long.class,
				"id", true, "id");

		public final static Property sid = new Property(1, String.class,
				"sid", false, "sid");
		
		public final static Property uid = new Property(2, String.class,
				"uid", false, "uid");

		public final static Property profile = new Property(3, String.class,
				"profile", false, "profile");
		
		/**
		 * Primitive long type, so bindValues always binds a number and a NULL column is read back
		 * as 0.
		 */
		public final static Property qqNumber = new Property(4, long.class,
				"qqNumber", false, "qqNumber");

		public final static Property token = new Property(5, String.class,
				"token", false, "token");

		public final static Property source = new Property(6, String.class,
				"source", false, "source");

		public final static Property createTime = new Property(7, long.class,
				"createTime", false, "createTime");

		public final static Property myProfiles = new Property(8, String.class,
				"myProfiles", false, "myProfiles");
		
		/**
		 * Booleans have no SQLite type; they are stored as INTEGER 1 or 0 and read back as nonzero
		 * or zero.
		 */
		public final static Property firstAccess = new Property(9,
				boolean.class, "firstAccess", false, "firstAccess");
		
		/**
		 * The entity field bound to and read from this column is thirdPratyId, not a field named
		 * snsId.
		 */
		public final static Property snsId = new Property(10, String.class,
				"snsId", false, "snsId");
		
		public final static Property picAddress = new Property(11, String.class,
				"picAddress", false, "picAddress");
        
        public final static Property nickName = new Property(12, String.class,
				"nickName", false, "nickName");
        
        public final static Property signature = new Property(13, String.class,
				"signature", false, "signature");
        
        public final static Property secret = new Property(14, String.class,
				"secret", false, "secret");
        
        public final static Property accessToken = new Property(15, String.class,
				"accessToken", false, "accessToken");
        
        public final static Property expiresIn = new Property(16, long.class,
				"expiresIn", false, "expiresIn");
        
        public final static Property last_profile = new Property(17, String.class,
				"last_profile", false, "last_profile");
        
        public final static Property availableTime = new Property(18, long.class,
				"availableTime", false, "availableTime");
        
        public final static Property scope = new Property(19, int.class,
				"scope", false, "scope");
        
        public final static Property pgc_act = new Property(20, boolean.class,
				"pgc_act", false, "pgc_act");
        
        public final static Property pgc_modify = new Property(21, boolean.class,
				"pgc_modify", false, "pgc_modify");

        public final static Property pgc_cid = new Property(22, String.class,
				"pgc_cid", false, "pgc_cid");

        /**
         * In readEntity a NULL here becomes 1 when a new object is built but 0 when an existing
         * object is filled, so the two paths give different defaults.
         */
        public final static Property pgc_status = new Property(23, int.class,
				"pgc_status", false, "pgc_status");

        public final static Property tlsSig = new Property(24, String.class,
				"tlsSig", false, "tlsSig");

        public final static Property fansCount = new Property(25, int.class,
				"fansCount", false, "fansCount");

        public final static Property focusCount = new Property(26, int.class,
				"focusCount", false, "focusCount");

        public final static Property level = new Property(27, int.class,
				"level", false, "level");

        public final static Property starLevel = new Property(28, int.class,
				"starLevel", false, "starLevel");

        /**
         * Last ordinal, 29, so the table has 30 columns and bindValues uses indices 1 to 30.
         */
        public final static Property bindMobile = new Property(29, String.class,
				"bindMobile", false, "bindMobile");
	}

	/**
	 * Delegates to SimpleDao; this form gets no DaoSession.
	 */
	public UserInfoDao(DaoConfig config) {
		super(config);
	}

	/**
	 * Same as above, but the session is passed on to the superclass as well.
	 */
	public UserInfoDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * 如果表不存在 新建表
	 * @param db
	 * @param ifNotExists
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists set, running this against an existing table is a no-op instead of an
		// SQL error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// The id column is declared INTEGER PRIMARY KEY, so it is SQLite's rowid alias;
		// AUTOINCREMENT also stops ids of deleted rows from being handed out again. The column
		// order here must match the Property ordinals.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
				+ "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id 
				"'sid' TEXT," + //1: sid 
				"'uid' TEXT," + //2: uid
				"'profile' TEXT," + // 3: profile
				"'qqNumber' INTEGER," + // 4: qqNumber
				"'token' TEXT," + // 5: token
				"'source' TEXT," + // 6: source
				"'createTime' INTEGER," + // 7: createTime
                "'myProfiles' TEXT," + // 8: myProfiles
                "'firstAccess' INTEGER," + // 9: firstAccess
                "'snsId' TEXT," + // 10: snsId
                "'picAddress' TEXT," + // 11: picAddress
                "'nickName' TEXT," + // 12: nickName
                "'signature' TEXT," + // 13: signature
                "'secret' TEXT," + // 14: secret
                "'accessToken' TEXT," + // 15: accessToken
                "'expiresIn' INTEGER," + // 16: expiresIn
                "'last_profile' TEXT," + // 17: last_profile
                "'availableTime' INTEGER," + // 18: availableTime
                "'scope' INTEGER," + // 19: scope
                "'pgc_act' INTEGER," + // 20: pgc_act
                "'pgc_modify' INTEGER," + // 21: pgc_modify
                "'pgc_cid' TEXT," + // 22: pgc_cid
                "'pgc_status' INTEGER," + // 23: pgc_status
                "'tlsSig' TEXT," + // 24: tlsSig
                "'fansCount' INTEGER," + // 25: fansCount
                "'focusCount' INTEGER," + // 26: focusCount
                "'level' INTEGER," + // 27: level
                "'starLevel' INTEGER," + // 28: starLevel
                "'bindMobile' TEXT);"); // 29: bindMobile
	}

	/**
	 * 删除表
	 * @param db
	 * @param ifExists
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// Without IF EXISTS, execSQL throws when the table is missing.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
                + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
		// The statement is reused between entities, so old bindings must be cleared first;
		// otherwise an entity with a null id would keep the id bound by the previous call.
		stmt.clearBindings();
 
		// A null id stays unbound, so NULL is inserted and SQLite picks a new rowid;
		// updateKeyAfterInsert then writes that value back.
		Long id = entity.id;
		if (id != null) {
			stmt.bindLong(1, entity.id);
		}

		// Null strings are stored as "" instead of NULL, so rows written here never hold NULL
		// text. The cursor fallbacks in readEntity also turn NULL into "", so a null field comes
		// back as "" either way.
		stmt.bindString(2, entity.sid == null ? "" : entity.sid);
		stmt.bindString(3, entity.uid == null ? "" : entity.uid);
		stmt.bindString(4, entity.profile == null ? "" : entity.profile);
		// SQLite parameters are 1-based, so the index is always the Property ordinal plus one;
		// qqNumber is ordinal 4 and index 5.
		stmt.bindLong(5, entity.qqNumber);
		stmt.bindString(6, entity.token == null ? "" : entity.token);
        stmt.bindString(7, entity.source == null ? "" : entity.source);
        stmt.bindLong(8, entity.createTime);
        stmt.bindString(9, entity.myProfiles == null ? "" : entity.myProfiles);
      
        // true is bound as 1 and false as 0; readEntity reverses this with getShort(...) != 0.
        stmt.bindLong(10, entity.firstAccess ? 1l : 0l);
        // thirdPratyId goes to index 11, which is column 10, snsId.
        stmt.bindString(11, entity.thirdPratyId == null ? "" : entity.thirdPratyId);
        stmt.bindString(12, entity.picAddress == null ? "" : entity.picAddress);
        stmt.bindString(13, entity.nickName == null ? "" : entity.nickName);
        stmt.bindString(14, entity.signature == null ? "" : entity.signature);
        stmt.bindString(15, entity.secret == null ? "" : entity.secret);
        stmt.bindString(16, entity.accessToken == null ? "" : entity.accessToken);
        stmt.bindLong(17, entity.expiresIn);
        stmt.bindString(18, entity.last_profile == null ? "" : entity.last_profile);
        stmt.bindLong(19, entity.availableTime);
        // The int fields scope, pgc_status and the counters are widened to long by bindLong and
        // read back with getInt.
        stmt.bindLong(20, entity.scope);
        stmt.bindLong(21, entity.pgc_act ? 1l : 0l);
        stmt.bindLong(22, entity.pgc_modify ? 1l : 0l);
        stmt.bindString(23, entity.pgc_cid == null ? "" : entity.pgc_cid);
        stmt.bindLong(24, entity.pgc_status);
        stmt.bindString(25, entity.tlsSig == null ? "" : entity.tlsSig);
        stmt.bindLong(26, entity.fansCount);
        stmt.bindLong(27, entity.focusCount);
        stmt.bindLong(28, entity.level);
        stmt.bindLong(29, entity.starLevel);
        stmt.bindString(30, entity.bindMobile == null ? "" : entity.bindMobile);
    }

	/* (non-Javadoc) 获取实体ID
	 * @see de.greenrobot.dao.AbstractDao#readKey(android.database.Cursor, int)
	 */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of the row at the given offset; a NULL column gives a null
		// key, not 0.
		return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor
				.getLong(offset + 0));
	}

	/* (non-Javadoc)
	 * @see de.greenrobot.dao.AbstractDao#readEntity(android.database.Cursor, int)
	 */
	@Override
	public UserInfo readEntity(Cursor cursor, int offset) {
		// Arguments go to the UserInfo constructor by position, so their order must follow that
		// constructor's parameter list exactly, not only the column order. Each column falls back
		// to "", 0, false or null when NULL.
		UserInfo entity = new UserInfo( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // sid
				cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // uid
				cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // profile
				cursor.isNull(offset + 4) ? 0l : cursor.getLong(offset + 4), // qqNumber
				cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // token
				cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // source
				cursor.isNull(offset + 7) ? 0l : cursor.getLong(offset + 7), // createTime
				cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // myProfiles
                cursor.isNull(offset + 9) ? false : cursor.getShort(offset + 9) != 0, // firstAccess
                cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10), // snsId
                cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11), // picAddress
                cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // nickName
                cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13), // signature
                cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14), // secret
                cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15), // accessToken
                cursor.isNull(offset + 16) ? 0l : cursor.getLong(offset + 16), // expiresIn
                cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17), // last_profile
                cursor.isNull(offset + 18) ? 0l : cursor.getLong(offset + 18), // availableTime
                cursor.isNull(offset + 19) ? 0 : cursor.getInt(offset + 19), // scope
                cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0, // pgc_act
                cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0, // pgc_modify
                cursor.isNull(offset + 22) ? "" : cursor.getString(offset + 22), // pgc_cid
                cursor.isNull(offset + 23) ? 1 : cursor.getInt(offset + 23), // pgc_status
                cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24), // tlsSig
                cursor.isNull(offset + 25) ? 0 : cursor.getInt(offset + 25), // fansCount
                cursor.isNull(offset + 26) ? 0 : cursor.getInt(offset + 26), // focusCount
                cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27), // level
                cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28), // starLevel
                cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29) // bindMobile
        );
		return entity;
	}

	/* (non-Javadoc)
	 * @see de.greenrobot.dao.AbstractDao#readEntity(android.database.Cursor, java.lang.Object, int)
	 */
	@Override
	public void readEntity(Cursor cursor, UserInfo entity, int offset) {
		// Fills an existing object in place instead of creating one; each field uses the same
		// offset as in the constructor-based readEntity above.
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset
				+ 0);

		entity.sid = cursor.isNull(offset + 1) ? "" : cursor
				.getString(offset + 1);

		entity.uid = cursor.isNull(offset + 2) ? "" : cursor
                .getString(offset + 2);

        entity.profile = cursor.isNull(offset + 3) ? "" : cursor
                .getString(offset + 3);
        
        entity.qqNumber = cursor.isNull(offset + 4) ? 0l : cursor.getLong(offset
                + 4);

        entity.token = cursor.isNull(offset + 5) ? "" : cursor
                .getString(offset + 5);

        entity.source = cursor.isNull(offset + 6) ? "" : cursor
                .getString(offset + 6);

		entity.createTime = cursor.isNull(offset + 7) ? 0l : cursor.getLong(
				offset + 7);

		entity.myProfiles = cursor.isNull(offset + 8) ? "" : cursor
				.getString(offset + 8);

        // Column 10 (snsId) fills thirdPratyId, matching index 11 in bindValues.
        entity.firstAccess = cursor.isNull(offset + 9) ? false : cursor.getShort(offset + 9) != 0;
        entity.thirdPratyId = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
        entity.picAddress = cursor.isNull(offset + 11) ? "" : cursor.getString(offset + 11);
        entity.nickName = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.signature = cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13);
        entity.secret = cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14);
        entity.accessToken = cursor.isNull(offset + 15) ? "" : cursor.getString(offset + 15);
        entity.expiresIn = cursor.isNull(offset + 16) ? 0l : cursor.getLong(offset + 16);
        entity.last_profile = cursor.isNull(offset + 17) ? "" : cursor.getString(offset + 17);
        entity.availableTime = cursor.isNull(offset + 18) ? 0l : cursor.getLong(offset + 18);
        entity.scope = cursor.isNull(offset + 19) ? 0 : cursor.getInt(offset + 19);
        entity.pgc_act = cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0;
        entity.pgc_modify = cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0;
        entity.pgc_cid = cursor.isNull(offset + 22) ? "" : cursor.getString(offset + 22);
        // Here a NULL pgc_status becomes 0, not 1 as in the constructor-based readEntity.
        entity.pgc_status = cursor.isNull(offset + 23) ? 0 : cursor.getInt(offset + 23);
        entity.tlsSig = cursor.isNull(offset + 24) ? "" : cursor.getString(offset + 24);
        entity.fansCount = cursor.isNull(offset + 25) ? 0 : cursor.getInt(offset + 25);
        entity.focusCount = cursor.isNull(offset + 26) ? 0 : cursor.getInt(offset + 26);
        entity.level = cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27);
        entity.starLevel = cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28);
        entity.bindMobile = cursor.isNull(offset + 29) ? "" : cursor.getString(offset + 29);
	}

	/* (non-Javadoc)
	 * @see de.greenrobot.dao.AbstractDao#updateKeyAfterInsert(java.lang.Object, long)
	 */
	@Override
	protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
		// Because id is the rowid alias, the rowId that SQLite returns after an insert is the new
		// id; storing it lets the same object be updated or deleted later.
		entity.id = rowId;
		return rowId;
	}

	/* (non-Javadoc)
	 * @see de.greenrobot.dao.AbstractDao#getKey(java.lang.Object)
	 */
	@Override
	public Long getKey(UserInfo entity) {
		// A null entity gives a null key instead of a NullPointerException; an entity that was
		// never inserted also gives null.
		return entity != null ? entity.id : null;
	}

	/* (non-Javadoc)
	 * @see de.greenrobot.dao.AbstractDao#isEntityUpdateable()
	 */
	@Override
	protected boolean isEntityUpdateable() {
		// true allows the superclass to write row data back into existing entity objects, which is
		// what the in-place readEntity does.
		return true;
	}

	public UserInfo getUser(){
		// Loads every row. Since saveUser empties the table before it saves, the first row is the
		// user saved last whenever saveUser is the only writer.
		List<UserInfo> users = loadAll();
		// With no rows, the caller gets null, not an exception, and must check for it.
		if (CommonUtil.isEmpty(users)) {
			return null;
		}
		return users.get(0);
	}

	// Keeps a single stored user: replaces any existing row when the profile is set
	public void saveUser(UserInfo user){
		// Both checks must pass: a null user, or a profile that StringUtil.isNull flags, returns
		// at once and leaves the stored user unchanged.
		if (user != null && !StringUtil.isNull(user.profile)) {
			// Every row is deleted before saving, so after this call getUser returns this user and
			// not an older one.
			deleteAll();
			save(user);
		}
	}
}
