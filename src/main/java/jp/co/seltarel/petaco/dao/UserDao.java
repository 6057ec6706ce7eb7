/*
 * Stores Badge records in the SQLite "user" table through the database handle and helpers
 * inherited from BaseDao. save copies each Badge field into a ContentValues keyed by column name
 * and passes both to the inherited save overload. updateRow rewrites the row whose id matches.
 * findById, findAll and listByIds each run a query, map rows with readUser and close the cursor in
 * a finally block. Query errors are logged and swallowed, so readers return a blank Badge or a
 * partial or empty list instead of throwing.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.Badge;

public final class UserDao extends BaseDao<Badge> implements ProfileDao {



	@Override
	public final Badge findById(long id) {
		return queryById(id);
	}



    @Override
    public final String keyOf(Badge item) {
        // Builds an unparameterised "column=value" string, e.g. id 42 gives "id=42".
        return String.format("%s=%s", ColumnName.ID, item.getId());
    }

	@Override
	public final void save(Badge item) {
        Badge badge = item;
        ContentValues values = new ContentValues();
        values.put(ColumnName.ID, badge.getId());

        // "status" is a literal with no ColumnName constant; readUser reads the same literal, so a
        // rename must change both.
        values.put("status", badge.getStatus());
        values.put(ColumnName.TYPE, badge.getType());
        values.put(ColumnName.NAME, badge.getName());
        values.put(ColumnName.BADGE_TYPE, badge.getBadgeType());
        values.put(ColumnName.BADGE, badge.getBadge());
        values.put(ColumnName.UPDATED_AT, badge.getUpdatedAt());

        save(badge, values);
	}

    @Override
    public final void updateRow(Badge item, ContentValues values) {
        String[] args = new String[] { String.valueOf(item.getId()) };
        // The id is bound through the "?" placeholder rather than inlined, e.g. id 42 gives clause
        // "id=?" with args {"42"}.
        String whereClause = String.format("%s=?", ColumnName.ID);

        database.update(TABLE_NAME, values, whereClause, args);
    }

    //
	// SQLite table holding the users
	//
	public final static String TABLE_NAME = "user";

	/**
	 * Column names shared by save, updateRow, readUser and the where clauses, so the stored and
	 * read columns stay in step.
	 */
	public static class ColumnName {
		public static final String ID = "id";
		public static final String TYPE = "type";
		public static final String NAME = "name";
		public static final String BADGE_TYPE = "badge_type";
		public static final String BADGE = "badge";
		public static final String UPDATED_AT = "updated_at";
	}

    public UserDao () {
        super(TABLE_NAME);
    }

    /**
	 * Return the user with the given id
	 *
	 * @param id
	 */
	private Badge queryById(long id) {
		Cursor _cursor = null;
		// Starts as a blank Badge, which is what the caller gets if the query or the row read
		// throws, so findById never returns null.
		Badge user = new Badge();
		String[] args = new String[] { String.valueOf(id) };
		try {
			_cursor = database.query(TABLE_NAME, null, "id=?", args, null,
					null, null);
			_cursor.moveToNext();
			user = readUser(_cursor);
			

		} catch (Exception e) {
			Logger.error(e);
		} finally {
			// Runs on both the normal and the exception path, so the cursor is always handed to
			// closeCursor, possibly as null.
			closeCursor(_cursor);
		}
		return user;
	}

	

    @Override
    public final List<Badge> findAll() {
        Cursor _cursor = null;
        List<Badge> users = new ArrayList<Badge>();
        try {
            _cursor = database.query(TABLE_NAME, null, null, null, null,
                    null, null);
            if (_cursor != null) {
                // Returning from inside the try still runs the finally block, so the cursor is
                // closed.
                if (_cursor.getCount() == 0) {
                    return users;
                }
                while (_cursor.moveToNext()) {
                    users.add(readUser(_cursor));
                }
            }

        } catch (Exception e) {
            Logger.error(e);
        } finally {
            closeCursor(_cursor);
        }
        return users;
    }

	@Override
	public final List<Badge> listByIds(List<Long> ids) {
        Cursor _cursor = null;
        List<Badge> users = new ArrayList<Badge>();

        // IDs are inlined as a comma-joined list, e.g. [3, 7, 9] gives "id IN (3,7,9)"; this runs
        // before the try, so a null list throws to the caller instead of being logged.
        String whereClause = String.format("%s IN (%s)", ColumnName.ID, StringUtils.join(ids.toArray(), ','));

        try {
            _cursor = database.query(TABLE_NAME, null, whereClause, null, null,
                    null, null);

            if (_cursor != null) {
                if (_cursor.getCount() == 0) {
                    return users;
                }
                while (_cursor.moveToNext()) {
                    users.add(readUser(_cursor));
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            closeCursor(_cursor);
        }
        return users;

	}

    private static Badge readUser(Cursor cursor)  {

        // Columns are looked up by name, so their order in the table does not matter; id is read
        // with getInt and updated_at with getLong.
        Badge user = new Badge();
        user.setId(cursor.getInt(cursor.getColumnIndex(ColumnName.ID)));

        user.setId(cursor.getInt(cursor.getColumnIndex(ColumnName.ID)));
        user.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        user.setType(cursor.getInt(cursor.getColumnIndex(ColumnName.TYPE)));
        user.setName(cursor.getString(cursor.getColumnIndex(ColumnName.NAME)));
        user.setBadgeType(cursor.getInt(cursor.getColumnIndex(ColumnName.BADGE_TYPE)));
        user.setBadge(cursor.getString(cursor.getColumnIndex(ColumnName.BADGE)));
        user.setUpdatedAt(cursor.getLong(cursor.getColumnIndex(ColumnName.UPDATED_AT)));
        return user;
    }
}
