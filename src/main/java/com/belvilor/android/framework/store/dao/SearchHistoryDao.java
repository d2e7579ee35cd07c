/*
 * Keeps one row per search keyword with the time it was last searched. save stamps the current
 * time and goes through saveOrUpdate, so a repeated keyword replaces its row instead of failing.
 * getLimitHistory and like then order by that time, newest first.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.store.model.SearchHistory;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "search_history": video search keywords, with the time each was last
 * searched.
 */
public class SearchHistoryDao extends SimpleDao<SearchHistory, String> {

    public static final String TABLENAME = "search_history";

    /** Properties of the entity; ordinals are the column positions in createTable. */
    public static class Properties {
        public final static Property keyword = new Property(0, String.class, "keyword", true, "keyword");
        public final static Property time = new Property(1, long.class, "time", false, "time");
    }

    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }

    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'keyword' TEXT PRIMARY KEY NOT NULL," + // 0: keyword
                "'time' INTEGER);"); // 1: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    /**
     * keyword goes to slot 1 and time to slot 2; Android's bindString rejects a null keyword,
     * which is also the NOT NULL key.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.keyword);
        stmt.bindLong(2, entity.time);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset);
    }

    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        SearchHistory entity = new SearchHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        entity.keyword = cursor.getString(offset);
        entity.time = cursor.getLong(offset + 1);
    }

    /**
     * The keyword itself is the key, so the SQLite rowId is not used.
     */
    @Override
    protected String updateKeyAfterInsert(SearchHistory entity, long rowId) {
        return entity.keyword;
    }

    @Override
    public String getKey(SearchHistory entity) {
        return entity != null ? entity.keyword : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Records the keyword as searched now; searching it again moves it to the top. */
    public void save(String keyword) {
        SearchHistory history = new SearchHistory(keyword);
        // Milliseconds since the epoch, so a keyword saved later sorts above an earlier one as
        // long as the device clock does not move back.
        history.time = System.currentTimeMillis();
        // saveOrUpdate is used rather than save, because save only inserts and the primary key
        // would reject a second row for the same keyword, leaving its old time in place.
        saveOrUpdate(history);
    }

    /** The latest keywords, at most limit of them. */
    public List<SearchHistory> getLimitHistory(int limit) {
        // With a limit of 2 and keywords saved at times 10, 30 and 20, the rows at 30 and 20 come
        // back in that order. Ties in time have no set order, and a failed query gives an empty
        // list through SimpleDao.list.
        return list(queryBuilder().orderDesc(Properties.time).limit(limit));
    }

    /** Keywords containing the text, the latest first. */
    public List<SearchHistory> like(String text) {
        // The text is wrapped in % wildcards, so "cat" matches "concat" and "cats", and a % or _
        // inside the text also acts as a wildcard. SQLite's LIKE ignores ASCII case by default,
        // and an empty text matches every keyword.
        return list(queryBuilder().where(Properties.keyword.like("%" + text + "%")).orderDesc(Properties.time));
    }
}
