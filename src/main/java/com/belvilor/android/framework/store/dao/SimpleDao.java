/*
 * Sits between greenDAO's AbstractDao and the concrete DAOs, which supply bindValues, readEntity
 * and the key methods. This class adds the calls the app uses plus null-aware bind and read
 * helpers shared by those DAOs. Each write wraps one AbstractDao call in a try that logs and
 * swallows the exception, and queries go through list so a failed query yields an empty list.
 * Lookups by name resolve the column to a Property with getProperty before building the
 * QueryBuilder condition.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.db.DaoSession;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the app's DAOs: the save, lookup-by-column and delete calls the app makes through
 * DaoManager. Write failures are logged, not thrown; lookups by column name match a Property's
 * column name, and their values are bound as query parameters.
 */
public abstract class SimpleDao<T, K> extends AbstractDao<T, K> {

    /** Failed attempts after which a download or upload is no longer picked up by itself. */
    protected static final int MAX_TRY_COUNT = 3;

    public SimpleDao(DaoConfig config) {
        super(config);
    }

    public SimpleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Inserts the entity; a row with the same key is kept as it is (the failure is only logged).
     */
    public void save(T entity) {
        try {
            // insert fails with a constraint error when the key already exists; the catch only
            // logs it, so the stored row stays unchanged.
            insert(entity);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void save(List<T> entities) {
        save(entities, false);
    }

    /**
     * Saves each entity as save(T) does; with inTx the whole list is written in one transaction.
     */
    public void save(List<T> entities, boolean inTx) {
        // When CommonUtil.isEmpty reports the list empty, the method returns before any
        // transaction begins.
        if (CommonUtil.isEmpty(entities)) {
            return;
        }
        if (inTx) {
            db.beginTransaction();
        }
        // Each save catches its own exception, so inside a transaction a failed row is skipped
        // while the rest still commit. setTransactionSuccessful is reached unless something
        // outside save throws. endTransaction in finally closes the transaction either way, and it
        // rolls back when setTransactionSuccessful was not reached.
        try {
            for (T entity : entities) {
                save(entity);
            }
            if (inTx) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (inTx) {
                db.endTransaction();
            }
        }
    }

    /** Inserts the entity, or replaces the row that has its key. */
    public void saveOrUpdate(T entity) {
        try {
            insertOrReplace(entity);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public List<T> getAll() {
        return loadAll();
    }

    /**
     * clazz is not used; the result is the same as getAll().
     */
    public List<T> getAll(Class<T> clazz) {
        return getAll();
    }

    /** First row whose column equals value, or null when there is none. */
    public T getForEq(Class<T> clazz, String column, Object value) {
        try {
            // limit(1) stops at the first match, but with no order given, which matching row comes
            // first is not fixed. An unknown column makes getProperty throw DaoException, which is
            // caught here and gives null.
            List<T> list = queryBuilder().where(getProperty(column).eq(value)).limit(1).list();
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** Rows whose column holds one of the values. */
    public List<T> getAllInValue(Class<T> clazz, String column, Collection<?> values) {
        // Empty values return early, so no query with an empty IN list is built.
        if (CommonUtil.isEmpty(values)) {
            return new ArrayList<T>();
        }
        // getProperty runs outside list's try, so an unknown column throws DaoException to the
        // caller here, unlike in getForEq.
        return list(queryBuilder().where(getProperty(column).in(values)));
    }

    public void deleteIds(List<K> ids, Class<T> clazz) {
        try {
            // All keys are deleted in one transaction, and a failure is logged rather than thrown.
            deleteByKeyInTx(ids);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    protected Property getProperty(String column) {
        // A linear scan that compares the stored column name exactly, case included; in the DAOs
        // here the column names equal the property names, such as "keyword".
        for (Property property : getProperties()) {
            if (property.columnName.equals(column)) {
                return property;
            }
        }
        throw new DaoException("No column " + column + " in " + getTablename());
    }

    /** Runs the query; a failure is logged and gives an empty list. */
    protected List<T> list(QueryBuilder<T> qb) {
        try {
            return qb.list();
        } catch (Exception e) {
            LogUtil.e(e);
            return new ArrayList<T>();
        }
    }

    /** Deletes the rows matching all the conditions in one transaction. */
    protected void deleteWhere(WhereCondition condition, WhereCondition... more) {
        // Loads the matching entities first and then deletes them through remove; a failed query
        // gives an empty list, so nothing is deleted.
        remove(list(queryBuilder().where(condition, more)));
    }

    /** Deletes the entities in one transaction; a failure is logged. */
    protected void remove(List<T> entities) {
        try {
            // An empty list skips deleteInTx entirely.
            if (!entities.isEmpty()) {
                deleteInTx(entities);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    protected static void bindString(SQLiteStatement stmt, int index, String value) {
        // When value is null no bind happens, so the slot keeps the NULL set by clearBindings,
        // which every bindValues here calls first.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /** A NULL text column reads as "", as in the other DAOs. */
    protected static String getString(Cursor cursor, int index) {
        return cursor.isNull(index) ? "" : cursor.getString(index);
    }

    protected static boolean getBoolean(Cursor cursor, int index) {
        // NULL and 0 both read as false, and any other value reads as true, such as the 1 stored
        // for a true flag.
        return !cursor.isNull(index) && cursor.getShort(index) != 0;
    }
}
