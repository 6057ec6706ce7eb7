/*
 * Declares what each table's DAO offers: writing an entity, updating its row from prepared values,
 * naming its row in a where clause, and reading one row by id or all rows.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;

import java.util.List;

/**
 * One table's operations; BaseDao supplies the insert-or-update the implementations write through.
 */
public interface Dao<T> {

    /**
     * Writes the entity: a new row is inserted, an existing one is updated through updateRow.
     */
    void save(T entity);

    /**
     * Updates the row of the entity with the given values.
     */
    void updateRow(T entity, ContentValues values);

    /**
     * Where clause naming the entity's row, or null when the table has none.
     */
    String keyOf(T entity);

    T findById(long id);

    List<T> findAll();
}
