/*
 * Static helpers that go through the presets content provider rather than the database: one counts
 * the presets, and two write a single column of one preset addressed by its row id.
 */
package com.briterix.tsp.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.briterix.tsp.provider.PresetsContentProvider;

public class DatabaseUtils {

	public static int countUserPresets(Context context) {
		final ContentResolver resolver = context.getContentResolver();
		// The projection asks for one aggregate column, so the first row's first column holds the
		// preset count.
		Cursor cursor = resolver.query(PresetsContentProvider.CONTENT_URI, new String[] { "count(*) AS count" },
				null, null, null);

		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}

	public static void saveBooleanColumnToDatabase(Context context, int rowId, String column, boolean newValue) {
		// Appending the id addresses one row, e.g. id 7 gives CONTENT_URI/7; the null selection
		// then leaves row matching to that URI.
		Uri rowUri = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, String.valueOf(rowId));

		ContentValues values = new ContentValues();
		values.put(column, newValue);

		context.getContentResolver().update(rowUri, values, null, null);
	}

	public static void savePresetColumnToDatabase(Context context, int rowId, String column, String newValue) {
		Uri rowUri = Uri.withAppendedPath(PresetsContentProvider.CONTENT_URI, String.valueOf(rowId));

		ContentValues values = new ContentValues();
		values.put(column, newValue);

		context.getContentResolver().update(rowUri, values, null, null);
	}

}
