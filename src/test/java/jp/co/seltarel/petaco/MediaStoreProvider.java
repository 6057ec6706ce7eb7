/*
 * Registers itself for MediaStore.AUTHORITY after marking external storage as mounted. Each insert
 * keeps a copy of its ContentValues in a list, and the row's 1-based position becomes the id
 * appended to the insert URI. A query parses that id back and returns a one-row MatrixCursor with
 * the requested columns; update, delete and getType do nothing.
 */
package jp.co.seltarel.petaco;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stands in for the device's media store (authority "media") under Robolectric, with the external
 * storage mounted: it keeps the rows the app inserts and answers a query for one of them by id.
 */
public final class MediaStoreProvider extends ContentProvider {

	/**
	 * Public so tests can read what the app inserted; row i has id i + 1.
	 */
	public final List<ContentValues> rows = new ArrayList<ContentValues>();

	public static MediaStoreProvider install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		// A copy is kept, so later changes to the caller's values do not alter the stored row.
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// An id not returned by insert, or a URI without one, makes rows.get throw. Selection,
		// arguments and order are ignored, and the projection must not be null.
		ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
		Object[] values = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			// A column the row lacks comes back as null.
			values[i] = row.get(projection[i]);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		cursor.addRow(values);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
