/*
 * Keeps topic search keywords in a one-column table whose only column is the key. Saved through
 * SimpleDao.save, a keyword that is already present fails on the primary key and is only logged,
 * so each keyword is stored once. There is no time column, so nothing records when a keyword was
 * searched.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.SearchTopicHistory;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "search_topic_history": topic search keywords.
 */
public class SearchTopicHistoryDao extends SimpleDao<SearchTopicHistory, String> {

    public static final String TABLENAME = "search_topic_history";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property keyword = new Property(0, String.class, "keyword", true, "keyword");
    }

    public SearchTopicHistoryDao(DaoConfig config) {
        super(config);
    }

    public SearchTopicHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'keyword' TEXT PRIMARY KEY NOT NULL);"); // 0: keyword
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    /**
     * The keyword is both the only value and the key; Android's bindString rejects null, so it
     * must be set.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, SearchTopicHistory entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.keyword);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public SearchTopicHistory readEntity(Cursor cursor, int offset) {
        SearchTopicHistory entity = new SearchTopicHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchTopicHistory entity, int offset) {
        entity.keyword = cursor.getString(offset);
    }

    /**
     * The keyword doubles as the key, so the SQLite rowId is not used.
     */
    @Override
    protected String updateKeyAfterInsert(SearchTopicHistory entity, long rowId) {
        return entity.keyword;
    }

    @Override
    public String getKey(SearchTopicHistory entity) {
        return entity != null ? entity.keyword : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Keywords containing the text. */
    public List<SearchTopicHistory> like(String text) {
        // The % wrapping makes this a containment test: "ab" matches "cab" and "abc". A % or _ in
        // the text acts as a wildcard, and an empty text matches every keyword. With no ORDER BY,
        // rows come back in whatever order SQLite returns them.
        return list(queryBuilder().where(Properties.keyword.like("%" + text + "%")));
    }
}
