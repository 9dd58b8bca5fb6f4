/*
 * Lets Robolectric tests register a fake provider under an authority such as MediaStore or
 * Contacts, so that any query returns whatever the test last put into COLUMNS.
 */
package com.qualavia.qualavia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** A device's content provider as tests give it: one row, each asked column's value from COLUMNS. */
public class DeviceProvider extends ContentProvider {
	/**
	 * This map is static, so it is shared by every test and authority, and an entry set in one
	 * test is still present in the next until overwritten.
	 */
	static final Map<String, Object> COLUMNS = new HashMap<String, Object>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(projection);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < row.length; i++) {
			// A requested column missing from COLUMNS yields null in the row.
			row[i] = COLUMNS.get(projection[i]);
		}
		// Exactly one row is added whatever the Uri, selection or sort, so moveToFirst on the
		// result always succeeds.
		cursor.addRow(row);
		return cursor;
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
