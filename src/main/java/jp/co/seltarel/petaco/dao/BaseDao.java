/*
 * A subclass names its table, fills ContentValues in its own save and passes them to save(entity,
 * values), which inserts or falls back to the subclass' updateRow. Reads go through query, which
 * builds each row with readRow; a subclass that reads must override readRow, or every query comes
 * back empty.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.log.Logger;

/**
 * Common part of the DAOs: the table, the database and the insert-or-update.
 */
public abstract class BaseDao<T> implements Dao<T> {

    private final String tableName;

    /**
     * Protected so a subclass' updateRow writes to the same database the insert used.
     */
    protected SQLiteDatabase database;

    /**
     * Uses the writable database of FridgeDatabaseHelper.
     */
    public BaseDao(String tableName) {
        this(tableName, FridgeDatabaseHelper.getInstance().getWritableDatabase());
    }

    /**
     * Uses the given database, e.g. the one onUpgrade is migrating.
     */
    public BaseDao(String tableName, SQLiteDatabase database) {
        this.tableName = tableName;
        this.database = database;
    }

    /**
     * Inserts the values as a new row; when a row with the same key is already there, the
     * subclass' updateRow writes them to it instead.
     */
    protected void save(T entity, ContentValues values) {
        // CONFLICT_IGNORE makes the insert return -1 rather than throw when a constraint, e.g. a
        // duplicate key, rejects the row; saving an existing id therefore updates that row.
        long rowId = database.insertWithOnConflict(tableName, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
        if (rowId == -1) {
            // keyOf serves only this log line.
            Logger.debug("%s: row exists (%s), updating", tableName, keyOf(entity));
            updateRow(entity, values);
        }
    }

    /**
     * The rows that match the selection, in the given order, each built by readRow.
     */
    protected List<T> query(String selection, String[] selectionArgs, String orderBy) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.query(tableName, null, selection, selectionArgs, null, null, orderBy);
            while (cursor.moveToNext()) {
                result.add(readRow(cursor));
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * The row of the id, or null.
     */
    protected T queryRow(long id) {
        List<T> result = query("id = ?", new String[] { String.valueOf(id) }, null);
        // With no orderBy, more than one match returns whichever row SQLite gives first.
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Builds the entity of the cursor's row; the DAOs that read through query override it.
     */
    protected T readRow(Cursor cursor) {
        throw new UnsupportedOperationException(tableName);
    }

    protected static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
